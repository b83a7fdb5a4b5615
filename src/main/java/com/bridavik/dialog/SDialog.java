/*
 * A category-picker dialog with a title, two text buttons and a list of categories loaded from
 * Utils.db.getAllCategoryPos and shown through SCategoryAdapter. The six-argument constructor
 * builds a single-choice picker. The seven-argument constructor builds a multi-choice picker with
 * the given folder ids preselected. onCreate finds the views, builds the adapter and fills in the
 * title and buttons. The buttons only run the listeners the caller passes in, which read the
 * result back through the position, id and selection accessors. Those accessors all go through
 * sAdapter, which is null until onCreate has run setRecycler.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SDialog extends Dialog {

    /**
     * Replaced by the database list in setRecycler.
     */
    private ArrayList<Category> sArray = new ArrayList<>();
    private SCategoryAdapter sAdapter;
    private RecyclerView sRecyclerView;
    private Context mContext;

    private String mTitle;
    private TextView mTitleView;
    private String mLeftButtonText;
    private TextView mLeftButton;
    private String mRightButtonText;
    private TextView mRightButton;

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    /**
     * Read only when isMultiple is true.
     */
    private ArrayList<Integer> multipleFolderIDs = new ArrayList<>();
    private boolean isMultiple = false;

    public SDialog(Context context, String title,
                   String leftButton, String rightButton,
                   View.OnClickListener lListener, View.OnClickListener rListener) {
        super(context, R.style.Dialog);

        mContext = context;
        mTitle = title;
        mLeftButtonText = leftButton;
        mRightButtonText = rightButton;
        mLeftClickListener = lListener;
        mRightClickListener = rListener;
    }

    public SDialog(Context context, String title,
                   String leftButton, String rightButton,
                   View.OnClickListener lListener, View.OnClickListener rListener,
                   ArrayList<Integer> multipleFolderIDs) {
        super(context, R.style.Dialog);

        mContext = context;
        mTitle = title;
        mLeftButtonText = leftButton;
        mRightButtonText = rightButton;
        mLeftClickListener = lListener;
        mRightClickListener = rListener;
        this.multipleFolderIDs = multipleFolderIDs;

        isMultiple = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s_dialog);

        // setLayout has to run before the text setters and setClickListener, because they use the
        // views it looks up.
        setLayout();
        setRecycler();
        // This calls the private setTitle(String) overload, which sets the text of the layout's
        // title view rather than the window title of Dialog.
        setTitle(mTitle);
        setLeftButtonText(mLeftButtonText);
        setRightButtonText(mRightButtonText);
        setClickListener(mLeftClickListener, mRightClickListener);
    }

    private void setLayout() {
        mTitleView = findViewById(R.id.s_dia_title);
        mLeftButton = findViewById(R.id.negative);
        mRightButton = findViewById(R.id.positive);
    }

    private void setRecycler() {
        sRecyclerView = findViewById(R.id.dialog_list);
        sRecyclerView.setHasFixedSize(true);

        LinearLayoutManager sLayoutManager = new LinearLayoutManager(mContext);
        sRecyclerView.setLayoutManager(sLayoutManager);

        sArray = Utils.db.getAllCategoryPos();
        if (isMultiple) {
            sAdapter = new SCategoryAdapter(mContext, sArray, multipleFolderIDs);
        } else {
            sAdapter = new SCategoryAdapter(mContext, sArray);
        }

        // This overrides the adapter's default of 0, so single mode starts with no row selected
        // and getCategoryId returns -1 until a row is tapped.
        sAdapter.setPosition(-1);

        sRecyclerView.setAdapter(sAdapter);
    }

    private void setTitle(String title) {
        mTitleView.setText(title);
    }

    private void setLeftButtonText(String text) {
        mLeftButton.setText(text);
    }

    private void setRightButtonText(String text) {
        mRightButton.setText(text);
    }

    private void setClickListener(View.OnClickListener left, View.OnClickListener right) {
        // Only two combinations are wired: both listeners, or only the right one. A non-null left
        // listener with a null right one leaves both buttons without listeners.
        if (left != null && right != null) {
            mLeftButton.setOnClickListener(left);
            mRightButton.setOnClickListener(right);
        } else if (left == null && right != null) {
            mRightButton.setOnClickListener(right);
        }
    }

    public int getCategoryPosition() {
        return sAdapter.getPosition();
    }

    public void setCategoryPosition(int position) {
        sAdapter.setPosition(position);
    }

    public long getCategoryId() {
        return sAdapter.getCategoryId();
    }

    public int getSelectedCount() {
        return sAdapter.getSelectedCount();
    }

    /**
     * The keys are adapter positions; passing each key to getSelectedFolderID gives the matching
     * category id.
     */
    public SparseBooleanArray getSelectedIds() {
        return sAdapter.getSelectedIds();
    }

    public int getSelectedFolderID(int position) {
        return sAdapter.getItem(position).getId();
    }
}
