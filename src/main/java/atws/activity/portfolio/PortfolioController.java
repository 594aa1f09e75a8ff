package atws.activity.portfolio;

/**
 * The portfolio screen's page: it keeps the positions' presenter (and so the positions stream)
 * while the screen comes and goes, asking for the positions when the page subscribes.
 */
public class PortfolioController extends PortfolioPageBase<PortfolioActivity, PortfolioFragment2> implements PortfolioSubscription {

    public PortfolioController(PortfolioFragment2 presenter, BaseActivityType activityType) {
        super(presenter, activityType);
    }

    @Override
    protected String getPageName() {
        return "Portfolio";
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
