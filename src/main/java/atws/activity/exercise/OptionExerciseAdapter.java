/*
 * Shows option-exercise positions in a recycler table, with section header rows titled for long or
 * short positions placed among the ordinary position rows. Rows of view type 7 get a dedicated
 * section layout whose single holder shows the title, and all other types go through the portfolio
 * table defaults. The model is taken from the activity when it has one; otherwise it is built from
 * the controller and the activity key. refreshData refreshes the base table and then the
 * controller.
 */
package atws.activity.exercise;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.portfolio.PortfolioTableFragment;
import atws.app.R;
import atws.shared.resources.ResourceUtils;
import atws.shared.ui.table.FixedColumnRowLayout;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TablePresenter;
import atws.shared.ui.table.TableViewHolder;

import data.table.TableRow;

import java.util.ArrayList;
import java.util.List;

import sorting.SortColumn;
import sorting.SortOrder;

class OptionExerciseAdapter extends PortfolioTableFragment<OptionExerciseRow> {


    OptionExerciseModel getPortfolioFragment() {
        return model;
    }

    OptionExerciseController getController() {
        // Casts the presenter handed to the superclass constructor. This holds as long as that
        // presenter is an OptionExerciseController.
        return (OptionExerciseController) getPortfolioPresenter();
    }

    private OptionExerciseListActivity getListActivity() {
        return (OptionExerciseListActivity) getActivity();
    }
    
    private OptionExerciseModel model;

    OptionExerciseAdapter(OptionExerciseListActivity activity, OptionExerciseController controller) {
        // The header layout and the column configuration both come from the controller's static
        // header config, so the adapter and the controller work from one column layout.
        super(activity, controller, R.layout.option_exercise_list_row, -1, R.layout.table_header_row, OptionExerciseController.getHeaderConfig());
        OptionExerciseModel fragment = activity.getCurrentController();
        // Reuses the activity's current model when present and builds a new one only when the
        // activity returns null.
        model = fragment != null ? fragment : new OptionExerciseModel(getController(), activity.getActivityKey());
        // Stable ids let RecyclerView match items across change notifications rather than by
        // position alone.
        setHasStableIds(true);
    }

    @Override
    protected TablePresenter createRowData(TableModel model) {
        OptionExerciseListActivity activity = getListActivity();
        // Uses default sort, the first row as the row to scroll to, and a zero offset
        // from the top.
        return new OptionExerciseController(this, SortColumn.DEFAULT, SortOrder.DEFAULT, true, 0, 0, null, null);
    }

    @Override
    protected int getRowViewType(OptionExerciseRow row) {
        // 7 marks a section header row
        return row.hasSection() ? 7 : 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Section rows get their own holder built from the section row layout; every other view
        // type uses the portfolio table's holder creation.
        return viewType == 7 ? createSectionHolder(parent, viewType) : super.onCreateViewHolder(parent, viewType);
    }

    private RecyclerView.ViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        return createRowViewHolder(parent, viewType, R.layout.option_exercise_list_section_row);
    }

    @Override
    protected List<TableViewHolder> createCells(boolean fixed, View view, ColumnLayout<OptionExerciseRow> columns, int viewType) {
        switch (viewType) {
            case 7:
                // A section row has exactly one cell, the initialised title holder, so the column
                // layout is not consulted for it.
                return buildSectionCells(view, viewType, new SectionHolder(view));
        }
        return super.createCells(fixed, view, columns, viewType);
    }

    private List<TableViewHolder> buildSectionCells(View view, int viewType, TableViewHolder holder) {
        initCellHolder(view, viewType, holder);
        List<TableViewHolder> _resultList = new ArrayList<>();
        _resultList.add(holder);
        return _resultList;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    public void refreshData() {
        // The base refresh runs first. The controller then rebuilds its column set and reaches its
        // own base refresh only if that set changed.
        super.refreshData();
        getController().refresh();
    }

    private static class SectionHolder extends TableViewHolder {
        private final TextView sectionName;
        /**
         * Both titles are resolved once, when the holder class is first loaded.
         */
        private static final String LONG_POSITIONS_TITLE = ResourceUtils.getString(R.string.LONG_POSITIONS);
        private static final String SHORT_POSITIONS_TITLE = ResourceUtils.getString(R.string.SHORT_POSITIONS);

        SectionHolder(View aView) {
            super(aView);
            sectionName = (TextView) aView.findViewById(R.id.option_exercise_section_name);
            FixedColumnRowLayout optionExerciseSectionRow = (FixedColumnRowLayout) aView.findViewById(R.id.option_exercise_section_row);
            // Turns off the fixed-column behaviour of the row layout for section rows.
            optionExerciseSectionRow.setFixedColumnEnabled(false);
        }

        @Override
        public void bindRow(TableRow row) {
            if (row instanceof OptionExerciseRow) {
                ExerciseSection sectionContract = ((OptionExerciseRow) row).getSection();
                // Any section other than the two known ones gets an empty title. Rows that are not
                // OptionExerciseRow are left unbound.
                CharSequence title = sectionContract == ExerciseSection.LONG_POSITIONS_SECTION ? LONG_POSITIONS_TITLE:
                        (sectionContract == ExerciseSection.SHORT_POSITIONS_SECTION ? SHORT_POSITIONS_TITLE: "");
                sectionName.setText(title);
            }
        }
    }

}
