/*
 * Stand-in for Google Maps (com.google.android.gms.maps). The real library draws through Google
 * Play services, which no machine here has; this fragment draws nothing and hands a GoogleMap,
 * which only records what it was told, to each callback once the fragment is attached.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendientes = new ArrayList<>();

    public void getMapAsync(OnMapReadyCallback callback) {
        if (isAdded()) callback.onMapReady(map);
        else pendientes.add(callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (OnMapReadyCallback callback : pendientes) callback.onMapReady(map);
        pendientes.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
