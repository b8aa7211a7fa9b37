/*
 * Builds a white vertical panel in code, with an amount field prefilled from monney and a row of
 * confirm and cancel buttons. The class is not a View itself, so callers place getView() in their
 * own dialog or layout. Both buttons report to onClick, which forwards to OnPayListener; closing
 * the panel is left to the listener.
 */
package fm.wawa.mg.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 自定义打赏金额：一个金额输入框和确定 / 取消按钮，结果交给 OnPayListener
 */
public class PayPasswordView implements View.OnClickListener {

	private LinearLayout mView;
	private EditText mMoneyEdit;
	private Button mSureButton;
	private OnPayListener mListener;

	public static PayPasswordView getInstance(String monney, Context context,
			OnPayListener listener) {
		return new PayPasswordView(monney, context, listener);
	}

	private PayPasswordView(String monney, Context context, OnPayListener listener) {
		mListener = listener;
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setBackgroundColor(Color.WHITE);
		mMoneyEdit = new EditText(context);
		mMoneyEdit.setHint("请输入金额");
		// Number input without decimal or sign flags accepts digits only; the trimmed text can
		// still be empty.
		mMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mMoneyEdit.setText(monney);
		mView.addView(mMoneyEdit);
		LinearLayout buttons = new LinearLayout(context);
		mSureButton = addButton(buttons, "确定");
		addButton(buttons, "取消");
		mView.addView(buttons);
	}

	private Button addButton(LinearLayout parent, String text) {
		Button button = new Button(parent.getContext());
		button.setText(text);
		button.setOnClickListener(this);
		// Width 0 with weight 1 gives each button an equal half of the row.
		parent.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any other view here is the cancel
		// button; mListener must be non-null, or a click throws.
		if (v == mSureButton) {
			mListener.onSurePay(mMoneyEdit.getText().toString().trim());
		} else {
			mListener.onCancelPay();
		}
	}

	public View getView() {
		return mView;
	}

	public interface OnPayListener {
		void onSurePay(String moneyStr);

		void onCancelPay();
	}
}
