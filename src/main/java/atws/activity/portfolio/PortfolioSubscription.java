package atws.activity.portfolio;

/**
 * The portfolio screen's page as the subscription manager hands it out under the portfolio's key
 * (PortfolioController).
 */
public interface PortfolioSubscription {
}
