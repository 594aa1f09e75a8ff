/*
 * Shows futures spreads as one flat RecyclerView list. Front-month rows each host a nested
 * back-month list. Picking a back month inserts its front contracts and an expander row below the
 * front row. The expander can insert or remove the back contracts, and tapping a contract selects
 * it and reports it to SpreadListener. The selected front row index and back index (selection),
 * the count of inserted rows (extraRowCount) and the selected or marked items are shared by every
 * handler. saveState and restoreState carry them across recreation.
 */
package atws.shared.spread;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import atws.shared.R;
import atws.shared.ui.component.ChevronDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Attaches data as specific row type to the view holder.
 */
public class SpreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExpanderHolder.ExpanderListener,
        ContractHolder.ContractListener, FrontMonthHolder.FrontMonthListener {

    /**
     * Flat list of row types: 0 front month, 2 contract, 3 "more" expander, 4 "less" expander, 5
     * hidden expander. Type 1 back months never appear here; they live in the nested adapters.
     */
    private List<SpreadRow> rows;
    private SpreadListener listener;

    private SimpleDateFormat monthFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat yearFormat;

    /**
     * Every nested adapter created in onBindViewHolder is kept here, so a selection change can
     * refresh all visible back-month lists at once.
     */
    private ArrayList<BackMonthAdapter> backMonthAdapters;

    /**
     * x is the index in rows of the front month that owns the selected back month, and y is that
     * back month's index in its nested list. Both are -1 when nothing is selected.
     */
    private Point selection;
    private ContractItem selectedContract;
    private BackMonthItem selectedBackMonth;
    /**
     * The back month whose contract is currently chosen. Its expanded flag is true, and the flag
     * is cleared when another contract is picked or the selection resets.
     */
    private BackMonthItem markedBackMonth;

    /**
     * Number of contract and expander rows currently inserted into rows. It is also saved so
     * restoreState can tell whether back contracts were showing.
     */
    private int extraRowCount;

    public interface SpreadListener {
        void onContractSelected(ContractItem contract);
        void scrollTo(int position);
    }

    public SpreadAdapter(List<SpreadRow> rows, SpreadListener listener, Bundle savedInstanceState) {
        // Copies the list so that inserting and removing rows never changes the caller's list.
        this.rows = new ArrayList<SpreadRow>(rows);
        this.listener = listener;

        monthFormat = new SimpleDateFormat("MMM");
        dayFormat = new SimpleDateFormat("dd");
        yearFormat = new SimpleDateFormat("yyyy");

        backMonthAdapters = new ArrayList<BackMonthAdapter>();

        this.selection = new Point( -1 , -1 );
        extraRowCount = 0;

        restoreState( savedInstanceState );
    }

    /**
     * Rebuilds the expanded layout from a Bundle written by saveState. It expects rows to hold
     * only FrontMonthItem entries at this point, because every row is cast without checking its
     * type.
     */
    private void restoreState( Bundle savedInstanceState ) {
        if ( savedInstanceState != null ) {
            Parcelable[] savedBackStates = savedInstanceState.getParcelableArray("backstates");
            // Back states are applied only when there is exactly one saved state per front row. A
            // changed number of front months discards them.
            if ( savedBackStates != null && savedBackStates.length == rows.size() ) {
                for ( int i = 0; i < rows.size(); i++ ) {
                    ((FrontMonthItem)rows.get( i )).setBackState( savedBackStates[ i ] );
                }
            }

            // Bundle.getInt returns 0 for a missing key.
            selection.x = savedInstanceState.getInt( "selectedFront" );
            selection.y = savedInstanceState.getInt( "selectedBack" );

            if (selection.x > -1 && selection.y > -1) {
                // FrontMonth is selected and there are expanded BackMonths necessary
                selectedBackMonth = ((FrontMonthItem) rows.get(selection.x)).getBackMonths().get(selection.y);
                selectedBackMonth.setSelected(true);

                // Searches all back months for the one flagged expanded and takes its selected
                // contract from the front list first, then the back list. Only the inner loops
                // break, so if several back months were flagged, the last one wins for
                // markedBackMonth.
                for( SpreadRow row : rows ) {
                    for( BackMonthItem backItem : ((FrontMonthItem)row).getBackMonths() ) {
                        if( backItem.isExpanded() ) {
                            markedBackMonth = backItem;
                            for( ContractItem contItem : backItem.getFrontContracts() ) {
                                if( contItem.isSelected() ) {
                                    selectedContract = contItem;
                                    break;
                                }
                            }
                            if( selectedContract == null ){
                                for( ContractItem contItem : backItem.getBackContracts() ) {
                                    if( contItem.isSelected() ) {
                                        selectedContract = contItem;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                ArrayList<ContractItem> frontItems = selectedBackMonth.getFrontContracts();

                // insert contracts in rows
                for (int i = 0; i < frontItems.size(); i++) {
                    rows.add(selection.x + 1 + i, frontItems.get(i));
                    extraRowCount++;
                }

                // restore the back contracts if they were shown, then the matching expander
                ArrayList<ContractItem> backItems = selectedBackMonth.getBackContracts();
               if (backItems != null && !backItems.isEmpty()) {
                   // The saved count exceeds front contracts plus one expander only if back
                   // contracts were also inserted. Example: 3 front and 2 back contracts give 4
                   // when collapsed and 6 when expanded, so 6 rebuilds the back rows and a "less"
                   // expander.
                   if (savedInstanceState.getInt("expandLenght") > frontItems.size() + 1) {

                       for (int i = 0; i < backItems.size(); i++) {

                           rows.add(selection.x + frontItems.size() + 1 + i, backItems.get(i));
                           extraRowCount++;
                       }
                       rows.add(selection.x + frontItems.size() + backItems.size() + 1, new SpreadRow(4));
                       extraRowCount++;
                   } else {
                       rows.add(selection.x + frontItems.size() + 1, new SpreadRow(3));
                       extraRowCount++;
                   }
               }
                else{
                    // With no back contracts, a hidden expander (type 5) still ends the block, so
                    // every expansion has exactly one expander row.
                    rows.add(selection.x + frontItems.size() + 1, new SpreadRow(5));
                    extraRowCount++;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: // front month
                {
                    RelativeLayout v = (RelativeLayout) LayoutInflater.from( parent.getContext() )
                            .inflate( R.layout.futures_spread_frontmonth_row, parent, false );
                    // The front holder gets this adapter as its listener, which is how
                    // selectBackMonth and setBackState are called.
                    holder = new FrontMonthHolder( v , parent.getContext() , this );
                }
                break;
            case 2: // contract
                {
                    RelativeLayout v = (RelativeLayout) LayoutInflater.from( parent.getContext() )
                            .inflate( R.layout.futures_spread_contract_row, parent, false );
                    holder = new ContractHolder( v , this );
                }
                break;
            // Types 3, 4 and 5 share a layout and holder class. They differ only in what
            // onBindViewHolder sets.
            case 3: // expander showing more
                {
                    RelativeLayout v = (RelativeLayout) LayoutInflater.from( parent.getContext() )
                            .inflate( R.layout.futures_spread_expander_row, parent, false );
                    holder = new ExpanderHolder( v , this );
                }
                break;
            case 4: // expander showing less
                {
                    RelativeLayout v = (RelativeLayout) LayoutInflater.from( parent.getContext() )
                            .inflate( R.layout.futures_spread_expander_row, parent, false );
                    holder = new ExpanderHolder( v , this );
                }
                break;
            case 5: // hidden expander
                {
                    RelativeLayout v = (RelativeLayout) LayoutInflater.from( parent.getContext() )
                            .inflate( R.layout.futures_spread_expander_row, parent, false );
                    holder = new ExpanderHolder( v , this );
                }
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int i) {
        switch ( rows.get(i).getType()) {
            case 0:
                FrontMonthItem frontItem = (FrontMonthItem)rows.get(i);
                FrontMonthHolder frontHolder = (FrontMonthHolder)holder;

                frontHolder.getMonthView().setText(monthFormat.format(frontItem.getDate()).toUpperCase());
                frontHolder.getDayView().setText(dayFormat.format(frontItem.getDate()));
                frontHolder.getYearView().setText(yearFormat.format(frontItem.getDate()));

                // The parity of pos decides the value passed to setExpanded. Rows after the
                // selected front index are shifted by extraRowCount first. Example: selection.x 2,
                // extraRowCount 4, front row at i 7 gives pos 11, which is odd, so true.
                int pos = i;
                if( pos > selection.x ) {
                    pos += extraRowCount;
                }

                frontHolder.setExpanded( (pos % 2 == 0) ? false : true);

                ArrayList<BackMonthItem> backItems = frontItem.getBackMonths();
                BackMonthAdapter adapter = (BackMonthAdapter)frontHolder.getBackMonthList().getAdapter();

                // A recycled front holder keeps its nested adapter and only receives the new
                // back-month list. A fresh holder gets a new adapter, which is recorded in
                // backMonthAdapters.
                if (adapter != null) {
                    adapter.setBackMonths( backItems );
                } else {
                    adapter = new BackMonthAdapter( backItems, frontHolder );
                    backMonthAdapters.add( adapter );
                }

                // Setting the adapter again refreshes the nested list after setBackMonths, which
                // does not notify on its own.
                frontHolder.getBackMonthList().setAdapter( adapter );
                // Restores this row's own scroll state, so a recycled holder does not show the
                // previous row's position. A null state is what a row has before any state was
                // saved.
                frontHolder.getLayoutManager().onRestoreInstanceState( frontItem.getBackState() );
                break;
            case 2:
                // Long month name, day and year in the device locale.
                SimpleDateFormat contractFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
                ContractItem contractItem = (ContractItem)rows.get(i);
                ContractHolder contractHolder = ( ContractHolder )holder;
                contractHolder.getLeftMonthView().setText( contractFormat.format( contractItem.getStartDate() ) );
                contractHolder.getRightMonthView().setText( contractFormat.format( contractItem.getEndDate() ));

                TextView leftDescView = contractHolder.getLeftDescView();
                TextView rightDescView = contractHolder.getRightDescView();
                // Clearing the text and hiding the view matters for recycled holders, which would
                // otherwise show another contract's description.
                if ( contractItem.getDescription() != null ) {
                    leftDescView.setText(contractItem.getDescription());
                    leftDescView.setVisibility(View.VISIBLE);
                } else {
                    leftDescView.setText("");
                    leftDescView.setVisibility(View.GONE);
                }

                if ( contractItem.getSubtitle() != null ) {
                    rightDescView.setText(contractItem.getSubtitle());
                    rightDescView.setVisibility(View.VISIBLE);
                } else {
                    rightDescView.setText("");
                    rightDescView.setVisibility(View.GONE);
                }
                break;
            case 3:
                ExpanderHolder topHolder = ( ExpanderHolder )holder;
                topHolder.setExpanded(true);
                topHolder.getChevron().setDirection( ChevronDrawable.Direction.DOWN );
                topHolder.getMoreText().setText( R.string.FUTURESCOMBO_MOREOPTS_ );
                topHolder.getMoreLayout().setVisibility( View.VISIBLE );
                break;
            case 4:
                ExpanderHolder botHolder = ( ExpanderHolder )holder;
                botHolder.setExpanded(false);
                botHolder.getChevron().setDirection( ChevronDrawable.Direction.UP );
                botHolder.getMoreText().setText( R.string.FUTURESCOMBO_LESSOPTS_ );
                botHolder.getMoreLayout().setVisibility( View.VISIBLE );
                break;
            case 5:
                ExpanderHolder noneHolder = ( ExpanderHolder )holder;
                // Type 5 only hides the expander layout. Its expanded flag and chevron are left as
                // they were.
                noneHolder.getMoreLayout().setVisibility( View.GONE );
                break;
        }
    }

    // Removes all expanders and contract rows
    private int removeExpandedRows ( int frontPos ) {
        // Removes every contract and expander row and returns the new index of the row that was at
        // frontPos. The loop walks backwards so removals never shift indices it has yet to visit.
        // Example: frontPos 6 with removed rows at 2, 3 and 4 returns 3.
        int newPos = frontPos;
        for ( int i = rows.size() - 1; i > -1; i--) {
            if ( rows.get(i).getType() == 2 || rows.get(i).getType() == 3 ||
                    rows.get(i).getType() == 4 || rows.get(i).getType() == 5) {
                rows.remove(i);
                notifyItemRemoved(i);
                // The counter is decremented once per removed row, so it returns to 0 when all
                // inserted rows are gone.
                extraRowCount--;
                if ( i < frontPos ) {
                    newPos--;
                }
            }
        }

        return newPos;
    }

    /**
     * Relies on selection still holding the previous front and back indices, so callers must
     * invoke it before updating selection.
     */
    public void clearBackSelection () {
        if (selection.x > -1 && selection.y > -1) {
            ((BackMonthItem)((FrontMonthItem)rows.get(selection.x)).getBackMonths().get(selection.y)).setSelected(false);
        }
    }

    @Override
    public void selectBackMonth( int frontPos, int backPos ) {

        // Inserted rows always sit below selection.x, so removing them leaves selection.x valid
        // for clearBackSelection on the next line.
        int newFront = removeExpandedRows( frontPos );
        clearBackSelection();

        // frontPos is a position from before the removal; newFront is where that front row sits
        // now.
        selectedBackMonth = ((FrontMonthItem)rows.get(newFront)).getBackMonths().get(backPos);
        selectedBackMonth.setSelected(true);
        // All nested lists are refreshed, so the down line leaves the old back month and appears
        // on the new one.
        for ( BackMonthAdapter ad : backMonthAdapters ) {
            ad.notifyDataSetChanged();
        }

        selection.x = newFront;
        selection.y = backPos;

        ArrayList<ContractItem> frontItems = selectedBackMonth.getFrontContracts();

        // insert contracts in rows
        for ( int i = 0; i < frontItems.size(); i ++) {
            rows.add( newFront + 1 + i, frontItems.get( i ) );
            notifyItemInserted( newFront + 1 + i );
            extraRowCount++;
        }

        ArrayList<ContractItem> backItems = selectedBackMonth.getBackContracts();
        // A "more" expander (type 3) appears only when back contracts exist; otherwise a hidden
        // one (type 5) keeps one expander row in the block.
        rows.add( newFront + frontItems.size() + 1, new SpreadRow( (backItems != null && !backItems.isEmpty()) ? 3 : 5 ) );
        notifyItemInserted( newFront + frontItems.size() + 1 );
        extraRowCount++;

        // Scrolls to the expander so the whole inserted block is brought into view.
        listener.scrollTo( newFront + frontItems.size() + 1 );

    }

    @Override
    public void onExpanderToggle( int position, boolean expanded ) {

        if( selectedBackMonth != null ) {
            ArrayList<ContractItem> backItems = selectedBackMonth.getBackContracts();
            if( backItems != null ) {
                if( expanded ) {
                    rows.get( position ).setType( 4 );
                    notifyItemChanged( position );

                    // insert contracts in rows
                    for ( int i = 0; i < backItems.size(); i++ ) {
                        // Inserting at position + i places each back contract just above the
                        // expander and pushes the expander down. After the loop the expander sits
                        // at position + size, which is where the scroll goes.
                        rows.add( position + i, backItems.get( i ) );
                        notifyItemInserted( position + i );
                        extraRowCount++;
                    }
                    listener.scrollTo( position + backItems.size() );
                } else {
                    rows.get( position ).setType( 3 );
                    notifyItemChanged( position );

                    for ( int i = 0; i < backItems.size(); i ++) {
                        // Removes the rows directly above the expander, nearest first. Example: an
                        // expander at 10 with 2 back contracts removes 9, then 8.
                        rows.remove( position - 1 - i );
                        notifyItemRemoved( position - 1 - i );
                        extraRowCount--;
                    }
                }
            }
        }
    }

    @Override
    public void setBackState ( int frontPosition, Parcelable backState ) {
        ((FrontMonthItem)rows.get( frontPosition )).setBackState( backState );
    }

    @Override
    public void onContractClick(int position) {
        if ( markedBackMonth != null ) {
            markedBackMonth.setExpanded( false );
        }

        selectedBackMonth.setExpanded( true );
        markedBackMonth = ((FrontMonthItem)rows.get( selection.x )).getBackMonths().get( selection.y );

        for ( BackMonthAdapter ad : backMonthAdapters ) {
            ad.notifyDataSetChanged();
        }

        if ( selectedContract != null ) {
            selectedContract.setSelected( false );
            int previous = rows.indexOf( selectedContract );
            // indexOf returns -1 when the previous contract's row was already removed, for example
            // after a collapse. Only a still-present row is rebound.
            if ( previous > -1 ) {
                notifyItemChanged(previous);
            }
        }

        selectedContract = ( ContractItem )rows.get( position );
        selectedContract.setSelected( true );
        notifyItemChanged( position );

        listener.onContractSelected((ContractItem)rows.get( position ));
    }

    // Saves the state of adapter, such as selections or backMonthList states
    public void saveState( Bundle bundle ) {
        // Counts only front rows (type 0), so the array length equals the number of front months
        // that restoreState compares against.
        int backCount = 0;
        for (SpreadRow row : rows) {
            backCount = row.getType() == 0 ? backCount + 1 : backCount;
        }

        Parcelable[] states = new Parcelable[backCount];
        int index = 0;
        for ( SpreadRow row : rows ) {
            if ( row.getType() == 0) {
                states[index] = ((FrontMonthItem)row).getBackState();
                index++;
            }
        }

        bundle.putParcelableArray( "backstates", states );
        bundle.putInt("selectedFront", selection.x);
        bundle.putInt("selectedBack", selection.y);
        // The key spelling must match restoreState exactly, or the saved count reads back as 0.
        bundle.putInt("expandLenght", extraRowCount);
    }

    /**
     * Returns the list to its unselected state: clears the expanded mark, removes every inserted
     * row, clears the back-month selection and the contract selection, and sets selection to -1.
     */
    public void resetSelection() {

        if ( markedBackMonth != null ) {
            markedBackMonth.setExpanded( false );
        }

        for ( BackMonthAdapter ad : backMonthAdapters ) {
            ad.notifyDataSetChanged();
        }

        // The index is only used to adjust the returned position, which is ignored here. When
        // selectedContract is null, indexOf gives -1.
        removeExpandedRows( rows.indexOf(selectedContract) );
        // Called before selection is reset, so it can still find and deselect the old back month.
        clearBackSelection();

        if ( selectedContract != null ) {
            selectedContract.setSelected( false );
            int previous = rows.indexOf( selectedContract );
            if ( previous > -1 ) {
                notifyItemChanged(previous);
            }
        }

        markedBackMonth = null;
        selectedContract = null;

        selection.x = -1;
        selection.y = -1;
    }
}
