/*
 * Table for related position rows. Selection is off, the start and end offsets are shifted back by
 * a fixed offset given at construction, and both sides get the general gap as padding. Its model
 * is a RelatedPositionsModel, and showing or hiding the table makes the owning view refresh.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableBase;
import atws.shared.ui.table.TableDefaults;
import atws.shared.ui.table.TableRow;
import atws.shared.ui.table.TableSource;

class RelatedPositionsTable extends TableBase<RelatedPositionRow> {
    private final RelatedPositionsView m_owner;
    private final int m_offset;

    @Override
    public boolean allowsSelection() {
        return false;
    }

    @Override
    protected int getStartOffset() {
        // For example, a base start offset of 10 with m_offset 2 gives 8; the end offset shifts
        // the same way.
        return super.getStartOffset() - m_offset;
    }

    @Override
    protected int getEndOffset() {
        return super.getEndOffset() - m_offset;
    }

    @Override
    protected int getScrollableViewId() {
        return R.id.row_scrollable;
    }

    RelatedPositionsTable(TableSource source, RelatedPositionsView owner, TableRow model, int offset) {
        super(source, model, R.layout.related_positions_row, -1, R.layout.table_header_row, TableDefaults.instance());
        m_owner = owner;
        m_offset = offset;
    }

    @Override
    protected int getLeftPadding() {
        return StringResources.getDimension(R.dimen.general_gap);
    }

    @Override
    protected int getRightPadding() {
        return StringResources.getDimension(R.dimen.general_gap);
    }

    @Override
    protected TableRow createModel(TableBase table) {
        return new RelatedPositionsModel(this);
    }

    RelatedPositionsModel getModel() {
        // Casts the section model, which createModel builds as a RelatedPositionsModel.
        return (RelatedPositionsModel) getSectionModel();
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshOwner();
    }

    @Override
    public void onHide() {
        super.onHide();
        refreshOwner();
    }

    private void refreshOwner() {
        m_owner.refreshView();
    }
}
