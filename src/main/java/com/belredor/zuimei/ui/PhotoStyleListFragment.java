/*
 * Lists the photo styles of a single category in a one-column grid. The category comes from the
 * fragment arguments in onCreate, and onCreateView filters the full list from
 * PhotoStyle.photoStyleList down to that category before handing it to the adapter.
 */
package com.belredor.zuimei.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belredor.zuimei.R;
import com.belredor.zuimei.adapter.PhotoStyleListAdapter;
import com.belredor.zuimei.bean.PhotoStyle;

import java.util.ArrayList;
import java.util.List;

public class PhotoStyleListFragment extends Fragment {
    private RecyclerView recyclerView;
    private PhotoStyleListAdapter adapter;
    private List<PhotoStyle> styles;
    private int category = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments must not be null; a missing category key reads as 0, so the fragment then
        // shows category 0 styles.
        category = arguments.getInt("category");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_list, container, false);
        recyclerView = view.findViewById(R.id.gv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        List<PhotoStyle> allStyles = PhotoStyle.photoStyleList();
        styles= new ArrayList<>();
        // Filtered every time the view is created, keeping the order of the full list.
        for (PhotoStyle style : allStyles) {
            if (style.getCategory() == category) {
                styles.add(style);
            }
        }
        adapter = new PhotoStyleListAdapter(getContext(), styles);
        recyclerView.setAdapter(adapter);
        return view;
    }

}
