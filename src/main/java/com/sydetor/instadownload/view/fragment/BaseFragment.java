/*
 * Base for list screens. It inflates a shared recycler layout, binds it, requests a native ad into
 * its slot, then sets up the RecyclerView with a layout manager, a decoration and an adapter built
 * by the subclass. Subclasses supply createAdapter, loadData and onItemClicked, and set the layout
 * flags and spanCount before onViewCreated runs. The instance is retained across configuration
 * changes, so the adapter outlives each view: setupRecyclerView creates and loads it once, and
 * later views reuse it with a redraw.
 */
package com.sydetor.instadownload.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydetor.instadownload.R;

import app.ads.NativeAdManager;

import app.downloader.core.callback.ModelClickListener;
import app.core.common.ui.adapter.BaseRecyclerAdapter;
import app.core.common.ui.decoration.GridItemDecoration;
import app.core.common.ui.decoration.ListItemDecoration;

import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 *
 * Base fragment
 */

public abstract class BaseFragment<ViewHolderType extends RecyclerView.ViewHolder, ModelType> extends Fragment {
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Read only when useGridLayout is false, because the grid branch is tested first.
     */
    public boolean useLinearLayout = false;
    /**
     * Passed to the adapter only when it is created; changing it later does not reach an existing
     * adapter.
     */
    public boolean selectionEnabled = false;
    /**
     * Recreated with every view in onCreateView and unsubscribed in onDestroyView, so its
     * subscriptions last no longer than the view.
     */
    public CompositeSubscription subscriptions;
    public BaseRecyclerAdapter<ViewHolderType, ModelType> adapter;
    @BindView(R.id.list)
    public RecyclerView mRecyclerView;
    @BindView(R.id.native_ads)
    public FrameLayout nativeAds;
    @BindView(R.id.adContainerView)
    public FrameLayout nativeAdsHeader;

    @BindView(R.id.tv_empty)
    public TextView mEmptyView;

    public boolean useGridLayout = false;
    /**
     * Example: useGridLayout with spanCount 2 gives 3 columns, because that branch adds one. The
     * default branch uses spanCount unchanged, and there the value 1 gives a vertical list with
     * dividers.
     */
    public int spanCount = 1;

    public abstract BaseRecyclerAdapter<ViewHolderType, ModelType> createAdapter();

    public abstract void loadData();

    public abstract void onItemClicked(View view, ModelType item, int position);

    public BaseFragment() {
        // Also set in onCreate. In both places it keeps the fragment object, with its adapter and
        // flags, alive across configuration changes.
        setRetainInstance(true);
    }

    public final void setupRecyclerView() {
        if (useGridLayout) {
            layoutManager = new GridLayoutManager(getActivity(), (spanCount + 1));
            mRecyclerView.addItemDecoration(new GridItemDecoration(getActivity()));
        } else if (useLinearLayout) {
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.addItemDecoration(new ListItemDecoration(getContext()));
        } else {
            if (spanCount == 1) {
                layoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            } else {
                layoutManager = new GridLayoutManager(getActivity(), spanCount);
                mRecyclerView.addItemDecoration(new GridItemDecoration(getActivity()));
            }
        }

        // init adapter
        boolean isNew = false;
        if (adapter == null) {
            adapter = createAdapter();
            adapter.setSelectionEnabled(selectionEnabled);
            // Set before setAdapter below, because RecyclerView.Adapter rejects this change once
            // it has observers.
            adapter.setHasStableIds(true);
            isNew = true;
        }
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // A new adapter is empty and is filled by loadData. A retained adapter already holds items
        // and only needs to redraw in the new RecyclerView.
        if (isNew) {
            loadData();
        } else {
            adapter.notifyDataSetChanged();
        }

        // Set on every call, so a retained adapter reports clicks to this fragment's
        // onItemClicked.
        adapter.setOnModelClickListener(new ModelClickListener<ModelType>() {
            @Override
            public void onModelClick(View view, ModelType item, int position) {
                onItemClicked(view, item, position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        ButterKnife.bind(this, v);
        subscriptions = Subscriptions.from(Subscriptions.empty());

        return v;
    }

    @Override
    public void onDestroyView() {
        // The layout manager belongs to the old RecyclerView and cannot be attached to the next
        // one, so it is dropped here; the retained adapter lets go of the old RecyclerView.
        layoutManager = null;
        mRecyclerView.setAdapter(null);
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, so the list picks up changes
        // made while it was paused.
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the ad is closed, the header container is hidden and the ad slot is shown. A failed
        // ad changes nothing.
        NativeAdManager.getInstance().loadNativeAdWithListener(getActivity(), nativeAds, new NativeAdManager.NativeAdListener() {
            @Override
            public void onAdClosed() {
                nativeAdsHeader.setVisibility(View.GONE);
                nativeAds.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
            }
        });
        // Runs after the views were bound in onCreateView, which setupRecyclerView needs for
        // mRecyclerView.
        setupRecyclerView();
    }
}
