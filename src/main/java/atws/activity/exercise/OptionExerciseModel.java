/*
 * Page wrapper for the option-exercise table, named OptionExercise. subscribe calls subscribe on
 * getModel(), while unsubscribe goes one level further and calls it on getModel().getModel().
 */
package atws.activity.exercise;

import atws.activity.portfolio.PortfolioPageBase;
import atws.shared.activity.base.PageType.BaseActivityType;

class OptionExerciseModel extends PortfolioPageBase<OptionExerciseListActivity, OptionExerciseController> {

    @Override
    protected String getPageName() {
        return "OptionExercise";
    }
    
    OptionExerciseModel(OptionExerciseController controller, BaseActivityType activityType) {
        super(controller, activityType);
    }

    @Override
    protected void subscribe() {
        getModel().subscribe();
    }

    @Override
    protected void unsubscribe() {
        getModel().getModel().unsubscribe();
    }

}
