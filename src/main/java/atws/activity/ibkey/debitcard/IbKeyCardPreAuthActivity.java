/*
 * Opens the debit card pre-authorization screen. Its controller comes from createCardController,
 * which a subclass can override to supply its own CardPreAuthController.
 */
package atws.activity.ibkey.debitcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;

public class IbKeyCardPreAuthActivity extends IbKeyBaseActivity
{
    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int requestCode)
    {
        return createCardController(savedInstanceState, activity, requestCode);
    }

    protected CardPreAuthController createCardController(Bundle savedInstanceState, IbKeyBaseActivity activity, int requestCode)
    {
        return new CardPreAuthController(savedInstanceState, activity, requestCode);
    }

    public static void launch(Context context)
    {
        // Starts the activity through a new explicit Intent with no extras.
        context.startActivity(new Intent(context, IbKeyCardPreAuthActivity.class));
    }
}
