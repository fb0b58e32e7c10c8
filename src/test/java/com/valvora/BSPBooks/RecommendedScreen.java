package com.valvora.BSPBooks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvora.BSPBooks.util.AELUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The start. Robolectric is the app's host here: this class does the launcher's part and no more.
 * It sets the SolrPath and UserId preferences, opens Search_recommend with the extra type as the
 * launcher would, lets the load finish and prints what the screen shows. Surefire runs it only
 * when it is named (README.md gives the command).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedScreen {

    static PausedExecutorService background;

    @Test
    public void show() {
        Search_recommend screen = open(System.getProperty("SolrPath", ""),
                Integer.getInteger("UserId", 0), System.getProperty("type", ""));
        settle();
        System.out.println(((TextView) screen.findViewById(R.id.tool_title)).getText());
        for (String row : rows(screen)) {
            System.out.println(row);
        }
    }

    /** Sets the preferences and opens the screen; its load waits for settle(). */
    static Search_recommend open(String solrPath, int userId, String type) {
        Context app = RuntimeEnvironment.getApplication();
        AELUtil.setPreference(app, "SolrPath", solrPath);
        AELUtil.setPreference(app, "UserId", userId);
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(app, Search_recommend.class).putExtra("type", type);
        return Robolectric.buildActivity(Search_recommend.class, intent).setup().get();
    }

    /** Runs the screen's loads and what they post to it, layout and the loads it starts included. */
    static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** Each row of the list as its adapter shows it: "name | subtitle". */
    static List<String> rows(Search_recommend screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.name_txt)).getText() + " | "
                    + ((TextView) holder.itemView.findViewById(R.id.subtitle_txt)).getText());
        }
        return rows;
    }
}
