/*
 * A stateful listener that also exposes its data context.
 */
package account2;

import app.position.DataContext;

public interface ContextListener extends StatefulListener {
    public DataContext getDataContext();
}
