package portfolio;

/**
 * How the portfolio shows its positions: in each position's currency, or with FX positions
 * (cash balances in other currencies) as rows of their own.
 */
public enum PortfolioMode {
    STANDARD,
    FX
}
