package atws.activity.ibkey.enableuser;

import AlvoVik.SecondFactorType;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.shared.util.ViewUtils;

/**
 * The login's second factor: its challenge (text or picture) and the code the user enters; with
 * more than one second factor on file, another can be chosen.
 */
public class SecondFactorFragment extends IbKeyBaseFragment {

    interface SecondFactorListener {
        void onSubmitClicked(SecondFactorType type, String code);

        void onSelectAuthRequested();
    }

    private SecondFactorListener listener;
    private TextInputLayout codeLayout;

    public static Bundle createArguments(SecondFactorType type, String info, Bitmap bitmap, boolean isEdit) {
        Bundle args = new Bundle();
        args.putString("type", type != null ? type.name() : null);
        args.putString("info", info);
        args.putParcelable("bitmap", bitmap);
        args.putBoolean("edit", isEdit);
        return args;
    }

    public void setListener(SecondFactorListener listener) {
        this.listener = listener;
    }

    private SecondFactorType getType() {
        String type = getArguments().getString("type");
        return type != null ? SecondFactorType.valueOf(type) : null;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.ibkey_second_factor_fragment, container, false);
        TextView info = (TextView) view.findViewById(R.id.info_text_1);
        String challenge = getArguments().getString("info");
        ViewUtils.setVisible(info, challenge != null);
        info.setText(challenge);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        Bitmap bitmap = getArguments().getParcelable("bitmap");
        ViewUtils.setVisible(image, bitmap != null);
        image.setImageBitmap(bitmap);
        codeLayout = (TextInputLayout) view.findViewById(R.id.code_holder);
        watchForChanges(codeLayout);
        view.findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmitClicked(getType(), codeLayout.getEditText().getText().toString());
            }
        });
        View other = view.findViewById(R.id.select_auth_link);
        ViewUtils.setVisible(other, getArguments().getBoolean("edit"));
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectAuthRequested();
            }
        });
        return view;
    }

    public void showValidationResult(IbKeyValidationResult result) {
        applyValidation(codeLayout, result);
    }
}
