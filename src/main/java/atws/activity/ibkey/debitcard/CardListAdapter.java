/*
 * Shows debit card items in a RecyclerView, each row with its PRN text, a card image and a
 * disabled label. Both binding entry points, from RecyclerView and from the selectable base
 * adapter, go through one typed bindViewHolder overload. Card images come from a shared
 * BitmapFragment. setItems and setBitmapFragment swap the data or image source and redraw every
 * row. Each holder remembers the disabled state its image was drawn for, so a rebind skips image
 * work when that state has not changed.
 */
package atws.activity.ibkey.debitcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atws.app.R;
import atws.ibkey.model.debitcard.CardItem;
import atws.shared.ui.SelectableListAdapter;

import java.util.Collections;
import java.util.List;

public class CardListAdapter extends SelectableListAdapter {
    /**
     * Replaced whole by setItems; the adapter reads the caller's list directly and never modifies
     * it.
     */
    private List<CardItem> items;
    private final LayoutInflater inflater;
    private BitmapFragment bitmapFragment;

    public CardListAdapter(Context context, BitmapFragment bitmapFragment) {
        // Starts from an empty list, so getItemCount returns 0 until setItems is called.
        this(context, Collections.<CardItem>emptyList(), bitmapFragment);
    }

    public CardListAdapter(Context context, List<CardItem> items, BitmapFragment bitmapFragment) {
        super(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.bitmapFragment = bitmapFragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected CardItem getItem(int position) {
        return items.get(position);
    }

    @Override
    protected int indexOfItem(Object o) {return indexOfItem((CardItem) o);}

    protected int indexOfItem(CardItem o) {
        // A null item returns -1 without searching; otherwise matching uses equals, and an absent
        // item also gives -1.
        return (o == null) ? -1 : items.indexOf(o);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = inflater.inflate(R.layout.ibkey_cards_recycler_view_item, parent, false);

        CardViewHolder viewHolder = new CardViewHolder(itemLayoutView, this);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(SelectableViewHolder holder, int position) {
        // The cast assumes every holder came from onCreateViewHolder, which only creates
        // CardViewHolder.
        bindViewHolder((CardViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CardViewHolder) holder, position);
    }

    /**
     * The title is always refreshed, but the label and image are only redone when holder.selected
     * differs from the item's disabled state. For example, a holder last drawn for an enabled card
     * (selected false) and rebound to another enabled card keeps its image and only gets the new
     * PRN.
     */
    public void bindViewHolder(CardViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        final CardItem item = items.get(position);
        holder.titleView.setText(item.getPrn());
        // the image only changes when the disabled state changes
        if (holder.selected != null && holder.selected == item.isDisabled())
            return;
        holder.selected = item.isDisabled();
        holder.disabledLabel.setVisibility(item.isDisabled() ? View.VISIBLE : View.GONE);

        // Without an image source, the cache is cleared so the next bind retries the image; the
        // disabled label set above stays.
        if (bitmapFragment == null) {
            holder.selected = null;
            return;
        }
        Bitmap bitmap;
        // Lollipop and later get the full-size source or locked bitmap; older versions get the
        // scaled or small locked ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bitmap = item.isDisabled() ? bitmapFragment.getLockedBitmap() : bitmapFragment.getSourceBitmap();
        } else {
            bitmap = item.isDisabled() ? bitmapFragment.getSmallLockedBitmap() : bitmapFragment.getScaledBitmap();
        }
        holder.cardImage.setImageBitmap(bitmap);
        // A null bitmap clears the cache too, so a later rebind tries again instead of keeping the
        // empty image.
        if (bitmap == null)
            holder.selected = null;
    }

    @Override
    protected Object getItemObject(int position) {return getItem(position);}

    public void setItems(List<CardItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setBitmapFragment(BitmapFragment bitmapFragment) {
        this.bitmapFragment = bitmapFragment;
        notifyDataSetChanged();
    }

    public static class CardViewHolder extends SelectableViewHolder {
        public final TextView titleView;
        public final ImageView cardImage;
        public final View disabledLabel;
        /**
         * Despite its name, this is the disabled state the current image was drawn for; null means
         * no image has been drawn yet.
         */
        public Boolean selected;

        public CardViewHolder(View view, SelectableListAdapter adapter) {
            // The card image view is also handed to the base holder as its second view.
            super(view, view.findViewById(R.id.cardImageView), adapter);
            this.titleView = (TextView) view.findViewById(R.id.prnTextView);
            this.cardImage = (ImageView) view.findViewById(R.id.cardImageView);
            this.disabledLabel = view.findViewById(R.id.disabledTextView);
        }
    }
}
