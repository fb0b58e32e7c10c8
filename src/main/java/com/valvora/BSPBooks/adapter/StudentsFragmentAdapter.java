/*
 * Shows search result beans in a RecyclerView, one row each from search_students_row with the
 * bean's name and subtitle, and the holder looks up its two text views once so that a bind only
 * sets text.
 */
package com.valvora.BSPBooks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvora.BSPBooks.R;
import com.valvora.BSPBooks.bean.SearchStudentsMessageBean;

import java.util.ArrayList;

/**
 * Shows the profiles of a member search, a row each with the name and the subtitle. It wraps the
 * caller's list, so rows the caller adds show after notifyDataSetChanged.
 */
public class StudentsFragmentAdapter extends RecyclerView.Adapter<StudentsFragmentAdapter.ViewHolder> {

    private final ArrayList<SearchStudentsMessageBean> list;
    private final Context context;

    public StudentsFragmentAdapter(ArrayList<SearchStudentsMessageBean> list, Context context, String type) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still applies the row root's layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.search_students_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so get stays in range while the
        // list changes only with a notify.
        SearchStudentsMessageBean bean = list.get(position);
        holder.nameTxt.setText(bean.getName());
        holder.subtitleTxt.setText(bean.getSubtitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTxt, subtitleTxt;

        ViewHolder(View itemView) {
            super(itemView);
            // These lookups run once per holder; a recycled holder keeps its views.
            nameTxt = itemView.findViewById(R.id.name_txt);
            subtitleTxt = itemView.findViewById(R.id.subtitle_txt);
        }
    }
}
