/*
 * An activity that takes on the base-activity and order-listener roles but builds no content when
 * it is created.
 */
package atws.activity.orderpresets;

import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.shared.activity.orders.OrdersListener;

public class OrderPresetsActivity extends BaseActivity  implements OrdersListener {

  @Override
  protected void onCreateContent(Bundle savedInstanceState) {
  }
}
