/*
 * Declares a two-method contract for items that create and bind their own RecyclerView view
 * holders, plus two bit flags and a minimal holder class.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemAdapter {

    int FLAG_HEADER = 0x40000000;
    int FLAG_FOOTER = 0x20000000;

    RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent);

    void onBindViewHolder(final RecyclerView.ViewHolder viewHolder);

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(final View itemView) {

            super(itemView);
        }
    }
}
