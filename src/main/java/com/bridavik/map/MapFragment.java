/*
 * Shows diary entries that have a location as photo markers on a Google map, grouped into
 * clusters, with a sliding panel that lists the diaries behind a tapped marker. Once the view
 * exists, onViewCreated asks the child SupportMapFragment for the map, and onMapReady then runs
 * startMap. startMap places the camera from saved preferences, makes a ClusterManager the map's
 * camera, marker and info-window listener, and loads markers from the database through addItems.
 * Taps on clusters or markers fill the RecyclerView through SetRecycler and move the panel between
 * HIDDEN, COLLAPSED and EXPANDED. A one-shot location request, marked by the blinking floating
 * button, moves the camera to the device position and saves that position for the next start.
 */
package com.bridavik.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.bridavik.map.model.Marker;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapFragment extends Fragment implements ClusterManager.OnClusterClickListener<Marker>,
        ClusterManager.OnClusterInfoWindowClickListener<Marker>, ClusterManager.OnClusterItemClickListener<Marker>,
        ClusterManager.OnClusterItemInfoWindowClickListener<Marker>, OnMapReadyCallback {

    /**
     * Context taken in onAttach and used for inflation, theme helpers, the cluster manager and
     * adapters; only the context from the first attach is kept.
     */
    private Context pContext;
    private TextView count, title;
    private ImageView floating, slide;
    private RecyclerView recycler;
    /**
     * Set each time setLocationCameraUpdate registers for updates; removeLocation and
     * onDestroyView unregister through it.
     */
    private LocationManager lm;

    /**
     * Copied from UpdateMapCluster's argument. getBitmap starts a MapClusterPhotoTask for a photo
     * with no thumbnail only while this is true, and it starts out false for the first startMap.
     */
    private boolean isMarkerTask;

    private View v;
    /**
     * Null until onMapReady; getMap returns it, so startMap, the renderer and the zoom and click
     * methods depend on the map having arrived.
     */
    private GoogleMap mMap;
    /**
     * Created in startMap; while it is still null, UpdateMapCluster leaves the markers alone.
     */
    private ClusterManager<Marker> mClusterManager;
    private SlidingUpPanelLayout mLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // RESTORE PCONTEXT
        if (pContext == null) {
            pContext = context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            v = inflater.inflate(R.layout.map_view, container, false);
        } catch (InflateException e) {
            Log.e("TAG", e.toString());
        }
        count = v.findViewById(R.id.drag_count);
        title = v.findViewById(R.id.drag_title);
        floating = v.findViewById(R.id.floating_location);
        slide = v.findViewById(R.id.drag_slide);
        recycler = v.findViewById(R.id.drag_recycler);
        mLayout = v.findViewById(R.id.sliding_layout);
        FrameLayout mCircle = v.findViewById(R.id.drag_circle);
        ThemeUtils.SelectedCircleColor(pContext, mCircle);
        View mMask = v.findViewById(R.id.map_mask);
        ThemeUtils.photoMaskVisibility(mMask);
        // Keeps the slide arrow in step with drags and fade clicks, which change the panel state
        // without going through mListener: the arrow points up when collapsed and down when
        // expanded, and is unchanged for any other state.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) { }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slide.setImageResource(R.drawable.ic_slide_up);
                }else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slide.setImageResource(R.drawable.ic_slide_down);
                }
            }
        });
        // Tapping the faded area over the map while the panel is open collapses the panel.
        mLayout.setFadeOnClickListener(v -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        floating.setOnClickListener(mListener);
        slide.setOnClickListener(mListener);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpMap();
        // A span count of 1 lays the diaries out in a single column.
        recycler.setLayoutManager(new GridLayoutManager(pContext, 1));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Each newly delivered map replaces the old one, so startMap and its cluster setup run
        // once per map.
        if(mMap == googleMap)
            return;
        // SET AND START
        mMap = googleMap;
        startMap();
    }

    // SETUP MAP
    private void setUpMap() {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    // START MAP
    protected void startMap() {
        // Preferences hold the last location as the raw bits of a double stored in a long, written
        // by mLocationListener; the fallback is encoded the same way, so both cases decode with
        // longBitsToDouble.
        double lat = Double.longBitsToDouble(Utils.pref.getLong("mapLatitude", Double.doubleToLongBits(37.5449546)));
        double lon = Double.longBitsToDouble(Utils.pref.getLong("mapLongitude", Double.doubleToLongBits(126.9647997)));
        LatLng latLng = new LatLng(lat, lon);
        // Zoom 0 shows the whole world until a location fix or a cluster tap zooms in; the camera
        // can never zoom past 19.
        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 0.0f));
        getMap().setMaxZoomPreference(19.0f);
        // CHECK PERMISSION FOR LOCATION
        if (PermissionUtils.checkLocationPermission(getActivity(), 0)){
            // Starts a location request that later animates the camera to the device position.
            setLocationCameraUpdate();
        }

        mClusterManager = new ClusterManager<Marker>(pContext, getMap());
        mClusterManager.setRenderer(new MarkerRenderer());
        // The ClusterManager needs camera-idle events to recluster when the zoom changes, and
        // marker clicks to pass them to the cluster and item listeners set below.
        getMap().setOnCameraIdleListener(mClusterManager);
        getMap().setOnMarkerClickListener(mClusterManager);
        getMap().setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        // Markers are added before the first cluster call, which builds the initial icons.
        addItems();
        mClusterManager.cluster();
    }

    // GET DIARY LIST
    private void addItems() {
        // Each diary becomes one Marker. A diary whose location text lacks the address, latitude
        // and longitude fields makes getPosition throw, which ends the loop.
        ArrayList<Diary> tList = getItemList();
        // GET ADDRESS, POSITION AND PHOTO FROM DIARY HTML
        for(Diary diary : tList) {
            String diaryHtml = HtmlUtils.getDiaryHtml(diary);
            String addressHtml = HtmlUtils.getLocationFromHtml(diaryHtml);
            Marker marker = new Marker(diary, getAddress(addressHtml), getPosition(addressHtml), getBitmap(diaryHtml));
            mClusterManager.addItem(marker);
        }
    }

    private ArrayList<Diary> getItemList(){
        // Value 0 selects the last month, 1 (the default) the last year, and 2 all diaries with a
        // location; any other value leaves the list empty, so no markers appear.
        int spinnerNo = Utils.pref.getInt("mapViewNo", 1);
        ArrayList<Diary> tList = new ArrayList<>();
        switch (spinnerNo) {
            case 0:
                tList = Utils.db.getAllDiaryLocation1Month();
                break;
            case 1:
                tList = Utils.db.getAllDiaryLocation1Year();
                break;
            case 2:
                tList = Utils.db.getAllDiaryLocationList();
                break;
        }
        return tList;
    }

    private String getAddress(String str) {
        // Location text is fields joined by the U+2015 horizontal bar, and the address is the
        // first field: "Main St―37.5―127.0" gives "Main St".
        return str.split("\\\u2015")[0];
    }

    private LatLng getPosition(String str) {
        // Fields 1 and 2 are latitude and longitude, so the same example gives LatLng(37.5,
        // 127.0). Fewer than three fields throws ArrayIndexOutOfBoundsException, and non-numeric
        // text throws NumberFormatException.
        String[] latLng = str.split("\\\u2015");
        double lat = Double.parseDouble(latLng[1]);
        double lng = Double.parseDouble(latLng[2]);
        return new LatLng(lat, lng);
    }

    private Bitmap getBitmap(String diaryHtml){
        String photoStr = HtmlUtils.getPrimaryPhotoFromHtml(diaryHtml);
        Resources res = this.getResources();
        // The board_2 drawable is the icon used whenever there is no primary photo, its thumbnail
        // is missing, or the thumbnail fails to decode.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.board_2);
        if(!TextUtils.isEmpty(photoStr)) {
            File photo = new File(PathUtils.DIRECTORY_THUMB + photoStr);
            if(photo.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(photo.getAbsolutePath());
                // decodeFile returns null for a file it cannot decode, which keeps the board_2
                // icon.
                if(bmp != null)
                    bitmap = cropBitmap(bmp);
            } else {
                File oriPhoto = new File(PathUtils.DIRECTORY_PHOTO + photoStr);
                // CHECK MARKER TASK FLAG AND ORIGINAL FILE
                if(isMarkerTask && oriPhoto.exists()) {
                    // This call still returns the board_2 icon; the task runs separately from this
                    // marker.
                    new MapClusterPhotoTask(getActivity(), photoStr, 72, 72).execute();
                }
            }
        }
        return bitmap;
    }

    private Bitmap cropBitmap(Bitmap bitmap) {
        // Trims about 1% from the left and top and keeps 98% of each side, with integer division.
        // A 72x72 thumbnail starts at 0,0 (72/100 = 0) and keeps 70x70 (7056/100 = 70); a 500x500
        // one starts at 5,5 and keeps 490x490.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap,
                bitmap.getWidth()/100,
                bitmap.getHeight()/100,
                bitmap.getWidth()*98/100,
                bitmap.getHeight()*98/100);
        // createBitmap can return the source itself when nothing is trimmed, so the source is
        // recycled only when a different bitmap came back.
        if(resultBitmap != bitmap) bitmap.recycle();
        return resultBitmap;
    }

    /**
     * One-shot receiver shared by the GPS and network requests: the first fix from either provider
     * ends both registrations, because both use this same listener.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            lm.removeUpdates(this);

            // Stopping the blink marks the request as finished, which removeLocation relies on.
            if(floating.getAnimation() != null)
                floating.clearAnimation();

            float zoom = getMap().getCameraPosition().zoom;
            // Zooms to at least 8: from zoom 3 the camera goes to 8, while zoom 12 is kept.
            if(zoom <= 8) {
                zoom = 8f;
            }
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
            // Raw long bits match the decoding in startMap, so the next start centers here.
            Utils.edit.putLong("mapLatitude", Double.doubleToRawLongBits(latitude));
            Utils.edit.putLong("mapLongitude", Double.doubleToRawLongBits(longitude));
            Utils.edit.commit();
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) { }
        @Override
        public void onProviderEnabled(String s) { }
        @Override
        public void onProviderDisabled(String s) { }
    };

    private void setLocationCameraUpdate() {
        // CHECK PERMISSION FOR LOCATION
        if (PermissionUtils.checkLocationPermission(getActivity(), 0)){
            // The blink shows that a request is pending until a fix or removeLocation clears it.
            Animation animation = AnimationUtils.loadAnimation(pContext, R.anim.blink);
            floating.startAnimation(animation);
            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Both providers report at most every 100 ms or after 1 m of movement, and whichever
            // gives a fix first wins.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100L, 1.0f, mLocationListener);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100L, 1.0f, mLocationListener);
        }
    }

    /**
     * Rebuilds every marker from the database. Before startMap has created the cluster manager,
     * only the panel is hidden.
     */
    public void UpdateMapCluster(boolean isFromMapTask) {
        if(mClusterManager != null) {
            isMarkerTask = isFromMapTask;
            mClusterManager.clearItems();
            addItems();
            mClusterManager.cluster();
        }
        // The panel's list may hold diaries from the old marker set, so the panel is hidden.
        if(mLayout != null && mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN){
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }


    /**
     * Draws diary photos inside markers (using IconGenerator).
     * A cluster shows up to four photos (using MultiDrawable).
     */
    private class MarkerRenderer extends DefaultClusterRenderer<Marker> {
        /**
         * Builds single-item icons from mImageView.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(pContext);
        /**
         * Builds cluster icons from the map_multi_marker layout, with the item count drawn as
         * text.
         */
        private final IconGenerator mClusterIconGenerator = new IconGenerator(pContext);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public MarkerRenderer() {
            // Constructed in startMap after mMap and mClusterManager are set, so getMap() and the
            // manager are non-null here.
            super(pContext, getMap(), mClusterManager);

            View multiProfile = LayoutInflater.from(pContext).inflate(R.layout.map_multi_marker, null);

            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.marker_image);

            mImageView = new ImageView(pContext);
            // Each photo is drawn mDimension pixels square, with dimen_1 of padding on every side.
            mDimension = getResources().getDimensionPixelSize(R.dimen.dimen_68);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = getResources().getDimensionPixelSize(R.dimen.dimen_1);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(Marker person, MarkerOptions markerOptions) {
            // Draw a single photo.
            mImageView.setImageBitmap(person.getPhoto());
            // makeIcon renders the content view as it is at that moment, so the photo must be set
            // first.
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Marker> cluster, MarkerOptions markerOptions) {
            // Draw multiple photos.
            List<Drawable> pictureList = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            // Every photo in a cluster icon gets the same square bounds as a single marker.
            int width = mDimension;
            int height = mDimension;

            // Items are taken in the cluster's iteration order, so that order decides which four
            // photos appear.
            for (Marker p : cluster.getItems()) {
                // Draw 4 at most.
                if (pictureList.size() == 4)
                    break;

                Drawable drawable = new BitmapDrawable(p.getPhoto());
                drawable.setBounds(0, 0, width, height);
                pictureList.add(drawable);
            }
            MultiDrawable multiDrawable = new MultiDrawable(pictureList);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The text shows the full cluster size even when only four photos are drawn, e.g. 12
            // for a cluster of 12.
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster when it holds more than one item.
            return cluster.getSize() > 1;
        }
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<Marker> cluster) { }

    @Override
    public boolean onClusterClick(Cluster<Marker> cluster) {
        // At zoom 15 or more, a tap lists the cluster's diaries in the panel; below 15 the camera
        // fits all its items. A tap at zoom 10 zooms in, while a tap at zoom 16 lists.
        float zoom = getMap().getCameraPosition().zoom;
        if(zoom >= 15) {
            // ZOOMED IN: SHOW CLUSTER ITEMS IN THE PANEL
            String[] address = cluster.getItems().iterator().next().getAddressStr().split("\\\u2015");
            // The title uses the address field of whichever item the iteration yields first.
            title.setText(address[0]);
            count.setText(String.valueOf(cluster.getSize()));
            // CLUSTER ITEM TO DIARY ITEM
            ArrayList<Diary> items = new ArrayList<>();
            for(Marker item : cluster.getItems()){
                items.add(item.getDiary());
            }
            SetRecycler(items);
        } else {
            // Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (ClusterItem item : cluster.getItems()) {
                builder.include(item.getPosition());
            }
            // Get the LatLngBounds
            final LatLngBounds bounds = builder.build();
            // Animate camera to the bounds
            try {
                // The padding keeps edge markers away from the screen border. An exception from
                // the camera update is printed, and the tap is still handled below.
                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.dimen_64)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A collapsed panel is hidden while the camera moves; an expanded one is left open.
            if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        // Any tap on a marker or cluster cancels a pending location request, so the camera is not
        // pulled to the device position afterwards.
        removeLocation();
        // Returning true stops the map's default handling of the cluster marker.
        return true;
    }

    @Override
    public boolean onClusterItemClick(final Marker item) {
        String[] address = item.getAddressStr().split("\\\u2015");
        title.setText(address[0]);
        count.setText("1");
        ArrayList<Diary> items = new ArrayList<>();
        items.add(item.getDiary());
        SetRecycler(items);
        removeLocation();
        // Returning false lets the map also run its default marker behaviour, which centers the
        // camera on the marker and shows its info window.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(Marker item) { }

    private void SetRecycler(ArrayList<Diary> items){
        // The list passed in is reversed in place.
        if(Utils.isReverseOrder) Collections.reverse(items);

        MapRecyclerAdapter adapter = new MapRecyclerAdapter(pContext, Glide.with(pContext), items);
        recycler.setAdapter(adapter);
        // Each call raises the panel one step: hidden becomes collapsed and collapsed becomes
        // expanded, while an expanded panel stays expanded with its new list.
        if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            slide.setImageResource(R.drawable.ic_slide_up);
        }else if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            slide.setImageResource(R.drawable.ic_slide_down);
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the location button and the slide arrow, which are told apart by
            // view id.
            switch (v.getId()) {
                case R.id.floating_location:
                    // CHECK PERMISSION FOR LOCATION
                    if (PermissionUtils.checkLocationPermission(getActivity(), 0)) {
                        setLocationCameraUpdate();
                        Animation animation = AnimationUtils.loadAnimation(pContext, R.anim.blink);
                        v.startAnimation(animation);
                    }
                    break;
                case R.id.drag_slide:
                    // Only collapsed and expanded toggle; a hidden panel stays hidden.
                    if(mLayout != null) {
                        if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            slide.setImageResource(R.drawable.ic_slide_down);
                        }else if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            slide.setImageResource(R.drawable.ic_slide_up);
                        }
                    }
                    break;
            }
        }
    };

    public void removeLocation() {
        // The blink is the sign of an outstanding request; without it there is nothing to
        // unregister.
        if(floating.getAnimation() != null) {
            floating.clearAnimation();
            lm.removeUpdates(mLocationListener);
        }
    }

    public void zoomIn() {
        getMap().animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void zoomOut(){
        getMap().animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Lets the host step the panel down one level per back press, from expanded to collapsed to
     * hidden. It returns false when the panel is hidden or absent, so the host handles back
     * itself.
     */
    public boolean isBackAction() {
        if(mLayout != null) {
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return true;
            } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                return true;
            }
        }
        return false;
    }

    protected GoogleMap getMap() {
        return mMap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending location request so the listener no longer acts on this fragment's
        // views.
        if(lm != null) {
            lm.removeUpdates(mLocationListener);
        }
        // detach the view from its parent
        if(v != null ) {
            ViewGroup vg = (ViewGroup)v.getParent();
            if (vg != null){
                vg.removeView(v);
            }
        }
    }
}
