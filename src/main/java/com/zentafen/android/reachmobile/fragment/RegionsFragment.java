package com.zentafen.android.reachmobile.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.Region;
import com.zentafen.android.matchcore.sync.RegionsService;
import com.zentafen.android.reachmobile.R;

import java.util.ArrayList;

/**
 * Location picker for the sites that locate members by region instead of postal code: a country,
 * then its state and its city where the picked region has sub-regions, each list loaded from the
 * server through RegionsService. Levels are 1 (country), 2 (state) and 3 (city).
 */
public class RegionsFragment extends Fragment {

    private static final int LEVELS = 3;

    private final Spinner[] spinners = new Spinner[LEVELS];
    /** Regions listed at each level; a state or city list starts with a null "pick one" row. */
    @SuppressWarnings("unchecked")
    private final ArrayList<Region>[] regions = new ArrayList[LEVELS];
    /** The region whose sub-regions each level lists (null for the countries). */
    private final Region[] parents = new Region[LEVELS];
    /** Codes to preselect as the lists arrive, from showProfile. */
    private final int[] wantedCodes = new int[LEVELS];
    private boolean countriesRequested;

    private final BroadcastReceiver regionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Region parent = intent.getParcelableExtra("com.zentafen.intent.result.REGION_PARENT");
            int level = parent == null ? Region.COUNTRY : parent.getType() + 1;
            if (level > LEVELS || !sameRegion(parent, parents[level - 1])) {
                return;
            }
            showRegions(level, RegionsService.getRequestedRegions(parent));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regions, container, false);
        spinners[0] = (Spinner) view.findViewById(R.id.region_country);
        spinners[1] = (Spinner) view.findViewById(R.id.region_state);
        spinners[2] = (Spinner) view.findViewById(R.id.region_city);
        for (int i = 0; i < LEVELS; i++) {
            final int level = i + 1;
            spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onRegionPicked(level);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    onRegionPicked(level);
                }
            });
            if (i > 0) {
                spinners[i].setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.zentafen.intent.action.GET");
        filter.addCategory("com.zentafen.intent.category.CATEGORY_REGIONS");
        getActivity().registerReceiver(regionsReceiver, filter);
        if (!countriesRequested || regions[0] == null) {
            countriesRequested = true;
            RegionsService.getRegions(getActivity().getApplicationContext());
        }
        for (int level = 1; level < LEVELS; level++) {
            if (parents[level] != null && regions[level] == null) {
                RegionsService.getRegions(getActivity().getApplicationContext(), parents[level]);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(regionsReceiver);
    }

    /**
     * Preselects the country, state and city of the profile as their lists arrive.
     */
    public void showProfile(Profile profile) {
        wantedCodes[0] = profile.mCountryCode;
        wantedCodes[1] = profile.mStateCode;
        wantedCodes[2] = profile.mCityCode;
        for (int level = 1; level <= LEVELS; level++) {
            if (regions[level - 1] != null && selectCode(level, wantedCodes[level - 1])) {
                onRegionPicked(level);
            }
        }
    }

    /**
     * @return whether the countries have arrived
     */
    public boolean isLoaded() {
        return regions[0] != null;
    }

    /**
     * @return the region picked at the level, or null when none is picked there
     */
    public Region getRegion(int level) {
        if (level < 1 || level > LEVELS || regions[level - 1] == null
                || spinners[level - 1].getVisibility() != View.VISIBLE) {
            return null;
        }
        int position = spinners[level - 1].getSelectedItemPosition();
        ArrayList<Region> list = regions[level - 1];
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public Region getSelectedRegion(int level) {
        return getRegion(level);
    }

    /**
     * A selection is complete when a country is picked and, wherever the picked region has
     * sub-regions, one of those is picked too.
     */
    public boolean isSelectionValid() {
        Region region = getRegion(Region.COUNTRY);
        for (int level = Region.STATE; region != null && region.hasSubRegions(); level++) {
            if (level > LEVELS) {
                return true;
            }
            region = getRegion(level);
        }
        return region != null;
    }

    private void showRegions(int level, ArrayList<Region> loaded) {
        ArrayList<Region> list = new ArrayList<Region>();
        ArrayList<String> names = new ArrayList<String>();
        if (level > Region.COUNTRY) {
            list.add(null);
            names.add(getString(R.string.txt_region_pick_one));
        }
        for (Region region : loaded) {
            list.add(region);
            names.add(region.getName());
        }
        regions[level - 1] = list;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = spinners[level - 1];
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        selectCode(level, wantedCodes[level - 1]);
        onRegionPicked(level);
    }

    private boolean selectCode(int level, int code) {
        ArrayList<Region> list = regions[level - 1];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getCode() == code) {
                spinners[level - 1].setSelection(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The levels below the picked one are emptied; the next one is requested when the picked
     * region has sub-regions.
     */
    private void onRegionPicked(int level) {
        if (level >= LEVELS) {
            return;
        }
        Region picked = getRegion(level);
        if (picked != null && sameRegion(picked, parents[level]) && regions[level] != null) {
            return;
        }
        for (int below = level; below < LEVELS; below++) {
            regions[below] = null;
            parents[below] = null;
            spinners[below].setVisibility(View.GONE);
        }
        if (picked != null && picked.hasSubRegions()) {
            parents[level] = picked;
            RegionsService.getRegions(getActivity().getApplicationContext(), picked);
        }
    }

    private static boolean sameRegion(Region a, Region b) {
        return a == null ? b == null : a.equals(b);
    }
}
