/*
 * Lists the debit cards in a RecyclerView and reports taps through CardClickListener. The adapter
 * is created in onAttach. Cards and the BitmapFragment given before that are kept in fields and
 * passed to the adapter's constructor, and later ones go straight to the adapter.
 */
package atws.activity.ibkey.debitcard;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.model.debitcard.CardItem;
import atws.shared.ui.SelectableListAdapter;

import java.util.List;

public class IbKeyCardPreAuthListFragment extends IbKeyBaseFragment
{
    private List<CardItem> pendingCards;
    private CardListAdapter adapter;

    private BitmapFragment bitmapFragment;
    private CardClickListener listener;

    interface CardClickListener
    {
        void onCardClick(CardItem card, View cardView);
    }

    public void setListener(CardClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected int getTitleRes()
    {
        return R.string.DEBIT_CARD;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Cards set before attach are used here; otherwise the adapter starts with its default
        // contents.
        if (pendingCards == null) {
            adapter = new CardListAdapter(context, bitmapFragment);
        } else {
            adapter = new CardListAdapter(context, pendingCards, bitmapFragment);
        }
        adapter.setOnItemClickListener(new SelectableListAdapter.OnItemClickListener<CardItem>() {
            @Override
            public void onItemClick(SelectableListAdapter adapter, CardItem item, View v)
            {
                // The listener is read at click time, so setListener may be called after attach.
                if (IbKeyCardPreAuthListFragment.this.listener != null) {
                    IbKeyCardPreAuthListFragment.this.listener.onCardClick(item, v);
                }
            }
        });
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.ibkey_card_preauth_list_fragment, container, false);
        final RecyclerView cardsRecyclerView = (RecyclerView) rootView.findViewById(R.id.cardsRecyclerView);

        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        cardsRecyclerView.setHasFixedSize(true);
        cardsRecyclerView.setAdapter(adapter);

        return rootView;
    }

    public void setCards(List<CardItem> list)
    {
        if (adapter != null) {
            adapter.setItems(list);
        } else {
            // Held until onAttach builds the adapter.
            pendingCards = list;
        }
    }

    public void setBitmapFragment(BitmapFragment bitmapFragment)
    {
        this.bitmapFragment = bitmapFragment;
        if (adapter != null) {
            // If called before attach, the value is only stored and later passed to the adapter's
            // constructor.
            adapter.setBitmapFragment(this.bitmapFragment);
        }
    }
}
