// Stand-in for the Play services map fragment: shows the stand-in GoogleMap's view
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return map.getView();
    }

    /** The callback runs on the main thread once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the Play services fragment, which throws when called off the main thread, this
        // stub accepts a call from any thread.
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap ready = map;
        handler.post(() -> callback.onMapReady(ready));
    }
}
