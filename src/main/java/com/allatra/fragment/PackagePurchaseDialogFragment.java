/*
 * Runs a multi-step purchase dialog for a package or topic: a payment info panel, a list of
 * payment options fetched from the server, a summary, then a result panel. onCreate turns the
 * argument bundle into PaymentParams, onCreateView wires panels and buttons, and onResume fetches
 * the options once. onClick advances the steps through switchToTab, and checking a radio row
 * stores a PaymentOptionInfo in mSelectedPaymentOption for the later steps. Payment either opens
 * an external URL or creates a server order and hands it to a native plugin; ownership is then
 * written to the content provider and the host is closed.
 */
package com.allatra.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.payments.AliPayPayment;
import com.allatra.payments.IPayment;
import com.allatra.payments.IPaymentResult;
import com.allatra.payments.PaymentParams;
import com.allatra.payments.SamsungPointPayment;
import com.allatra.provider.AllatraContract;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every step button and as the image loader callback for the
 * item photo, so onClick dispatches purely on the clicked view id.
 */
public class PackagePurchaseDialogFragment extends DialogFragment implements View.OnClickListener, ImageLoader.Callback
{
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    public static final String PURCHASE_PARAM_PHOTO = "Photo";
    public static final String PURCHASE_PARAM_IS_ACTIVITY = "IsActivity";

    public static final String PURCHASE_LOCATION = "China";
    public static final String PURCHASE_LOCATION_INDONESIA = "Indonesia";
    public static final String PURCHASE_LOCATION_SINGAPORE = "Singapore";
    public static final String PURCHASE_LOCATION_CHINA = "China";


    // Content panels.
    private ViewGroup mSummaryFragment;
    private ViewGroup mPaymentMethodFragment;
    private ViewGroup mResultFragment;
    private ViewGroup mDualResultFragment;
    private ViewGroup mCustomFragment;
    private ViewGroup mPaymentInfoFragment;
    private boolean mIsActivity;

    private ViewGroup mPaymentOptions;

    // Content panels indices.
    private static final int CONTENT_SUMMARY = 0;
    private static final int CONTENT_PAYMENT_OPTION_LIST = 1;
    private static final int CONTENT_PAYMENT_RESULT = 2;
    private static final int CONTENT_PAYMENT_SELECTABLE_RESULT = 3;
    private static final int CONTENT_CUSTOM = 4;
    private static final int CONTENT_PAYMENT_INFO = 5;

    // Payment Type.
    private static final int PAYMENT_TYPE_SAMSUNG_PLASMA = 7;
    private static final int PAYMENT_TYPE_SAMSUNG_POINT = 8;
    private static final int PAYMENT_PREMIUM_SMS = 9;
    private static final int PAYMENT_TYPE_UMPAY = 10;
    private static final int PAYMENT_TYPE_PAYPAL = 11;
    private static final int PAYMENT_TYPE_STARHUB = 6;
    private static final int PAYMENT_TYPE_ALIPAY = 2;
    private static final int PAYMENT_TYPE_TRIYAKOM = 21;
    private static final int PAYMENT_TYPE_ONLINE_BANKING = 1008;
    private static final int PAYMENT_TYPE_UNDEFINED = -1;

    /**
     * Formatted with %d and sent as the "Result" value by reportPlasmaResult, so the server
     * receives "0" or "1".
     */
    private static final int PLASMA_FAIL = 0;
    private static final int PLASMA_SUCCESS = 1;


    // Payment Result labels.
    private TextView mResultLine1;
    private TextView mResultLine2;

    // Result Button.
    private Button mFinishPlasmaButton;
    private Button mRetryPlasmaButton;
    private Button mFinishButton;
    private Button mRetryButton;

    // Tabs
    private TextView mCartTab;
    private TextView mCartTabGrayed;
    private TextView mCardTab;
    private TextView mCardTabGrayed;
    private TextView mConfirmTab;
    private TextView mConfirmTabGrayed;
    private TextView mReceiptTab;
    private TextView mReceiptTabGrayed;

    // Summary labels.
    private TextView mTextVendor;
    private TextView mTextPrice;
    private TextView mTextValidDays;
    private TextView mTextValidHours;
    private TextView mTextTotal;
    private TableLayout mTablePurchaseInformation;

    /**
     * Holds the radio button of every vendor row from the latest successful load; the check
     * listener walks it to uncheck the others, and a new successful load clears it before
     * refilling.
     */
    ArrayList<RadioButton> mPaymentMethodRadioButtons = new ArrayList<RadioButton>();

    // Image loader.
    private ImageLoader mImageLoader;


    /**
     * Stored under "ItemType". A package item loads payment options and, once bought, marks both
     * its package and topics rows owned; a topic item marks only its own topic row.
     */
    public static final int PURCHASE_ITEM_TYPE_PACKAGE = 1;
    public static final int PURCHASE_ITEM_TYPE_TOPIC = 2;

    /**
     * Replaced by each native payment attempt, so it always refers to the plugin of the latest
     * attempt.
     */
    IPayment mPaymentPlugin;
    private String mPhoto;
    /**
     * Filled from the order.jsp response in performNativePayment; it stays null until an order
     * succeeds and is then passed to the payment plugin constructor and to reportPlasmaResult.
     */
    private String mOrderId;
    private PaymentParams mParams;


    private static final boolean DEF_DEVELOPER_MODE = false;
    private static final boolean DEF_HARDCODED_PLASMA_IDS = false;
    private String mLocation;
    private int mTransactionId = 0;
    /**
     * Last tab index given to switchToTab, which reads it back to decide which of the four header
     * tabs is highlighted.
     */
    private int mTabNum = 0;
    /**
     * Set at the start of the first options response, whatever its outcome, so that later onResume
     * calls do not request the options again.
     */
    private boolean mPaymentOptionsLoaded = false;
    /**
     * Option behind the currently checked radio button. It is null until the user checks one, and
     * both the payment method step and performPayment refuse to continue while it is null.
     */
    private PaymentOptionInfo mSelectedPaymentOption;

    /**
     * Packs every value into the argument bundle so that it survives fragment re-creation;
     * isActivity later decides whether close finishes the host activity or pops the back stack.
     */
    public static PackagePurchaseDialogFragment newInstance(
            boolean isActivity,
            int itemtype,
            String name,
            String price,
            String duration,
            String id,
            String photo,
            String parentId)
    {
        PackagePurchaseDialogFragment frag = new PackagePurchaseDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean(PURCHASE_PARAM_IS_ACTIVITY, isActivity);
        arguments.putInt("ItemType", itemtype);
        arguments.putString("Name", name);
        arguments.putString("Price", price);
        arguments.putString("Duration", duration);
        arguments.putString("Id", id);
        arguments.putString(PURCHASE_PARAM_PHOTO, photo);
        arguments.putString("ParentId", parentId);


        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Read separately because PaymentParams does not carry the host flag used by close and
        // enablePurchasedItems.
        mIsActivity = args.getBoolean(PURCHASE_PARAM_IS_ACTIVITY);

        // The whole argument bundle is handed to PaymentParams; its fields such as mItemType,
        // mItemId and mParentId are what the rest of the class reads.
        mParams = new PaymentParams(args);

        mLocation = Utils.getLocation(getActivity());

        // The photo path from the arguments is prefixed with the location string, and the result
        // is the URL later bound to the photo view.
        mPhoto = mLocation + args.getString(PURCHASE_PARAM_PHOTO);

        Log.v("Allatra", String.format("Purchase launched: %s ItemId=%s ParentId=%s Name=%s Price=%s Duration=%s",
                (mParams.mItemType == PURCHASE_ITEM_TYPE_PACKAGE) ? "Package" : "Topic",
                mParams.mItemId,
                mParams.mParentId,
                mParams.mItemName,
                mParams.mPrice,
                mParams.mDuration));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflates one layout that contains every panel; the steps only toggle panel visibility
        // and never inflate a new screen.
        View v = inflater.inflate(R.layout.package_purchase_dialog, container, false);

        // Get content fragments
        mSummaryFragment = (ViewGroup) v.findViewById(R.id.summaryFragment);
        mPaymentMethodFragment = (ViewGroup) v.findViewById(R.id.paymentMethodFragment);
        mResultFragment = (ViewGroup) v.findViewById(R.id.resultFragment);
        mDualResultFragment = (ViewGroup) v.findViewById(R.id.dualResultFragment);
        mCustomFragment = (ViewGroup) v.findViewById(R.id.customFragment);
        mPaymentInfoFragment = (ViewGroup) v.findViewById(R.id.paymentInfoFragment);
        mPaymentOptions = (ViewGroup) v.findViewById(R.id.tablePaymentOptions);
        // Get labels.
        mResultLine1 = (TextView) v.findViewById(R.id.payment_result_line1);
        mResultLine2 = (TextView) v.findViewById(R.id.payment_result_line2);
        mTablePurchaseInformation = (TableLayout) v.findViewById(R.id.tablePurchaseInformation);

        // Set tabs.
        mCartTab = (TextView) v.findViewById(R.id.cart_tab);
        mCartTabGrayed = (TextView) v.findViewById(R.id.cart_tab_grayed);
        mCardTab = (TextView) v.findViewById(R.id.card_tab);
        mCardTabGrayed = (TextView) v.findViewById(R.id.card_tab_grayed);
        mConfirmTab = (TextView) v.findViewById(R.id.confirm_selection_tab);
        mConfirmTabGrayed = (TextView) v.findViewById(R.id.confirm_selection_tab_grayed);
        mReceiptTab = (TextView) v.findViewById(R.id.receipt_tab);
        mReceiptTabGrayed = (TextView) v.findViewById(R.id.receipt_tab_grayed);

        // Summary content.
        TextView nameText = (TextView) v.findViewById(R.id.name);
        nameText.setText(mParams.mItemName);

        mTextVendor = (TextView) v.findViewById(R.id.vendor);

        mTextPrice = (TextView) v.findViewById(R.id.price);

        mTextValidDays = (TextView) v.findViewById(R.id.validDays);

        mTextValidHours = (TextView) v.findViewById(R.id.validHours);

        mTextTotal = (TextView) v.findViewById(R.id.total);

        ImageView photoView = (ImageView) v.findViewById(R.id.photo);

        // Binds the photo asynchronously with this fragment as callback; onImageLoaded and
        // onImageError do nothing, so a failed load simply leaves the view as inflated.
        mImageLoader = ImageLoader.get(getActivity().getBaseContext());
        mImageLoader.bind(photoView, mPhoto, this);

        // Set listeners.
        TextView summaryContinue = (TextView) v.findViewById(R.id.summaryContinue);
        summaryContinue.setOnClickListener(this);

        TextView cancerlText = (TextView) v.findViewById(R.id.cancel);
        cancerlText.setOnClickListener(this);

        TextView paymentMethodContinue = (TextView) v.findViewById(R.id.paymentMethodContinue);
        paymentMethodContinue.setOnClickListener(this);

        TextView paymentInfoContinue = (TextView) v.findViewById(R.id.paymentInfoContinue);
        paymentInfoContinue.setOnClickListener(this);


        // Two finish/retry pairs: the plasma pair is toggled by displayPlasmaResult after a native
        // payment, the plain pair is only given listeners here. Finish_plasma closes at once,
        // while finish first asks the server whether the item is now owned.
        mFinishPlasmaButton = (Button) v.findViewById(R.id.finish_plasma);
        mFinishPlasmaButton.setOnClickListener(this);
        mRetryPlasmaButton = (Button) v.findViewById(R.id.retry_plasma);
        mRetryPlasmaButton.setOnClickListener(this);

        mFinishButton = (Button) v.findViewById(R.id.finish);
        mFinishButton.setOnClickListener(this);
        mRetryButton = (Button) v.findViewById(R.id.retry);
        mRetryButton.setOnClickListener(this);

        // Cleared on every view creation, because the radio buttons built for the new view start
        // unchecked and nothing is selected in it yet.
        mSelectedPaymentOption = null;

        // The first screen shows the payment info panel while the cart tab is highlighted.
        switchToTab(CONTENT_SUMMARY, CONTENT_PAYMENT_INFO);

        TextView textPackageName = (TextView) v.findViewById(R.id.textPackageName);
        textPackageName.setText(mParams.mItemName);


        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs the request only until the first response arrives; it is not repeated when the
        // dialog resumes after an external payment page.
        if (!mPaymentOptionsLoaded)
        {
            loadPaymentOptions();
        }
    }

    private void loadPaymentOptions()
    {
        // Topic items skip the request entirely, so their option list stays empty and the payment
        // method step keeps showing the select-option message.
        if (mParams.mItemType == PURCHASE_ITEM_TYPE_PACKAGE)
        {
            Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener()
            {
                @Override
                public void onDataLoaded(Context context, String result)
                {

                    // Marked before parsing, so even a malformed or failed reply stops onResume
                    // from sending the request again.
                    mPaymentOptionsLoaded = true;

                    boolean error = true;
                    try
                    {
                        JSONObject rootObject = new JSONObject(result);

                        String resultId = rootObject.getString("Result");
                        // Any Result other than "Success" leaves error true and ends in onError
                        // without touching the existing rows.
                        if (resultId.equals("Success"))
                        {
                            JSONArray paymentOptions = rootObject.getJSONArray("paymentOptions");

                            // Removing the old rows and buttons together keeps
                            // mPaymentMethodRadioButtons in step with the rows that are actually
                            // displayed.
                            mPaymentOptions.removeAllViews();

                            mPaymentMethodRadioButtons.clear();

                            for (int i = 0; i < paymentOptions.length(); i++)
                            {
                                JSONObject paymentOption = paymentOptions.getJSONObject(i);

                                // Fails the parse when the id is not numeric.
                                paymentOption.getInt("paymentOptionId");
                                String paymentOptionName = paymentOption.getString("name_en");
                                String paymentOptionInfo = paymentOption.getString("desp_en");
                                String paymentOptionIdStr = paymentOption.getString("paymentOptionId");

                                // Each payment option also gets a row in the purchase information
                                // table whose details view opens a message box with the option's
                                // description.
                                ViewGroup detailsLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.purchase_info_row, null);

                                TextView txtName = (TextView)detailsLayout.findViewById(R.id.purchaseInfoName);
                                View viewDetails = detailsLayout.findViewById(R.id.purchaseInfoDetails);

                                mTablePurchaseInformation.addView(detailsLayout);

                                txtName.setText(paymentOptionName);
                                // The description rides on the view's tag, so the click listener
                                // reads it back from the clicked view instead of capturing a loop
                                // variable.
                                viewDetails.setTag(paymentOptionInfo);
                                viewDetails.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        String tagDescripton = (String)v.getTag();

                                        Utils.showMessageBox(getActivity(), tagDescripton);
                                    }
                                });

                                // Every vendor of an option becomes one selectable row with its
                                // own PaymentOptionInfo; the option id is copied into each so
                                // order.jsp can later receive both ids.
                                JSONArray vendors = paymentOption.getJSONArray("vendors");

                                for (int j = 0; j < vendors.length(); j++)
                                {
                                    JSONObject vendor = vendors.getJSONObject(j);

                                    PaymentOptionInfo paymentOptionInfoItem = new PaymentOptionInfo();

                                    paymentOptionInfoItem.paymentOptionId = paymentOptionIdStr;

                                    // The server keys are spelled "venderId" and "venderName_en";
                                    // a missing key or a non-numeric vendor id throws
                                    // JSONException and aborts the whole load.
                                    paymentOptionInfoItem.vendorId = vendor.getInt("venderId");
                                    paymentOptionInfoItem.vendorName = vendor.getString("venderName_en");

                                    paymentOptionInfoItem.amount = vendor.getString("amount");
                                    paymentOptionInfoItem.displayAmount = vendor.getString("displayAmount");

                                    paymentOptionInfoItem.durationHours = vendor.getString("durationHours");
                                    paymentOptionInfoItem.durationDays = vendor.getString("validDays");

                                    paymentOptionInfoItem.paymentURL = vendor.getString("paymentURL");
                                    paymentOptionInfoItem.itemId = vendor.getString("itemId");
                                    paymentOptionInfoItem.itemGroupId = vendor.getString("itemGroupId");

                                    ViewGroup row = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.purchase_method_row, null);

                                    TextView txtPeriod = (TextView) row.findViewById(R.id.purchaseMethodPeriod);
                                    RadioButton radioPaymentMethod = (RadioButton) row.findViewById(R.id.radioPaymentMethod);
                                    TextView txtAmount = (TextView) row.findViewById(R.id.purchasePrice);
                                    TextView txtHours = (TextView) row.findViewById(R.id.purchasePeriodHours);
                                    TextView txtDays = (TextView) row.findViewById(R.id.purchasePeriodDays);

                                    // The option name appears once, above its first vendor. With
                                    // two vendors and a row layout that has a period label, row 0
                                    // shows the name and row 1 an empty label; if the layout lacks
                                    // that label, a separate period row is inserted before vendor
                                    // 0 only.
                                    if (txtPeriod != null)
                                    {
                                        txtPeriod.setText(j == 0 ? paymentOptionName : "");
                                    }
                                    else if (j == 0)
                                    {
                                        ViewGroup periodRow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.purchase_method_period_row, null);

                                        TextView txtPeriod2 = (TextView) periodRow.findViewById(R.id.purchaseMethodPeriod);
                                        txtPeriod2.setText(paymentOptionName);

                                        mPaymentOptions.addView(periodRow);
                                    }



                                    radioPaymentMethod.setText(paymentOptionInfoItem.vendorName);
                                    txtAmount.setText(paymentOptionInfoItem.displayAmount);

                                    // Only the exact string "1" takes the singular label: "1"
                                    // gives "1 " plus the hour string, "24" gives "24 " plus the
                                    // plural.
                                    int hoursLabel = paymentOptionInfoItem.durationHours.equals("1") ? R.string.hour : R.string.hours;
                                    txtHours.setText(paymentOptionInfoItem.durationHours + " " + getActivity().getString(hoursLabel));

                                    int daysLabel = paymentOptionInfoItem.durationDays.equals("1") ? R.string.day : R.string.days;
                                    txtDays.setText(paymentOptionInfoItem.durationDays + " " + getActivity().getString(daysLabel));

                                    // The tag carries the whole PaymentOptionInfo, so the check
                                    // listener can recover the selected option from the button
                                    // itself.
                                    radioPaymentMethod.setTag(paymentOptionInfoItem);

                                    radioPaymentMethod.setChecked(false);
                                    // Each button sits inside its own inflated row rather than in
                                    // one shared group, so exclusivity is kept by hand in this
                                    // listener.
                                    radioPaymentMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                    {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                        {
                                            if (isChecked)
                                            {
                                                RadioButton checkedButton = (RadioButton)buttonView;

                                                mSelectedPaymentOption = (PaymentOptionInfo)checkedButton.getTag();

                                                // The raw amount becomes both price and total in
                                                // mParams for the payment plugins, while
                                                // displayAmount is used only as on-screen text.
                                                mParams.mPrice = mSelectedPaymentOption.amount;
                                                mParams.mTotal = mParams.mPrice;

                                                Log.d("Allatra", "RadioButtons " + mPaymentMethodRadioButtons.size());

                                                // Unchecking another button fires its own listener
                                                // with isChecked false, which does nothing, so this
                                                // loop never recurses.
                                                for (RadioButton button : mPaymentMethodRadioButtons)
                                                {
                                                    if (checkedButton != button)
                                                    {
                                                        Log.d("Allatra", "Uncheck RadioButton " + button.getText());
                                                        button.setChecked(false);
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    mPaymentMethodRadioButtons.add(radioPaymentMethod);

                                    mPaymentOptions.addView(row);
                                }
                            }

                            // Reached only after every option and vendor has been parsed; an
                            // exception part way through skips it and leaves the rows built so far
                            // on screen.
                            error = false;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (error)
                    {
                        // A bad reply is routed to the same handler as a network failure, so both
                        // show the purchase failed error.
                        onError(2, 0L);
                    }
                }

                @Override
                public void onError(int errorID, long lastContentPosition)
                {
                    Utils.showError(getActivity(), getString(R.string.purchase_failed));
                }

                @Override
                public void onProgressChanged(int progress)
                {

                }
            };

            String userLanguage = Utils.getUserLanguage(getActivity());

            Bundle args = new Bundle();

            // The request carries the package id and the user's language; the reply must hold
            // "Result" and a "paymentOptions" array.
            args.putString("packageId", mParams.mItemId);
            args.putString("userLanguage", userLanguage);


            String url = NetworkTask.buildCommandUrl(getActivity(), "getPackagePayment.jsp", args, 0);

            // The response is delivered to resultListener, whose onDataLoaded builds the rows and
            // whose onError reports the failure.
            NetworkTask getPaymentOptionsTask = new NetworkTask(getActivity(), url, 4,
                getString(R.string.title_progress),
                getString(R.string.dialog_loading), resultListener, 0, null);

            getPaymentOptionsTask.execute();
        }
    }

    /**
     * Builds a bare radio row with fixed values: amount "1", display "$1", 10 hours and 3 days.
     * Its listener selects the option and sets price and total, but the button is neither tracked
     * in mPaymentMethodRadioButtons nor unchecks other buttons.
     */
    private void addPaymentChoice(String vendorName, int vendorId, ViewGroup viewGroup)
    {
        PaymentOptionInfo paymentOptionInfoItem = new PaymentOptionInfo();

        paymentOptionInfoItem.vendorId = vendorId;
        paymentOptionInfoItem.vendorName = vendorName;
        paymentOptionInfoItem.amount = "1";
        paymentOptionInfoItem.displayAmount = "$1";
        paymentOptionInfoItem.durationHours = "10";
        paymentOptionInfoItem.durationDays = "3";

        RadioButton radio = new RadioButton(getActivity());
        radio.setText(vendorName);
        radio.setChecked(false);
        radio.setTag(paymentOptionInfoItem);
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    RadioButton checkedButton = (RadioButton)buttonView;

                    mSelectedPaymentOption = (PaymentOptionInfo)checkedButton.getTag();

                    mParams.mPrice = mSelectedPaymentOption.amount;
                    mParams.mTotal = mParams.mPrice;
                }
            }
        });
        viewGroup.addView(radio);

    }

    /**
     * Step order: info continue opens the option list, method continue fills and shows the
     * summary, summary continue pays, and finish or retry end or restart the attempt. Cancel and
     * finish_plasma close immediately.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.paymentInfoContinue)
        {
            switchToTab(CONTENT_PAYMENT_OPTION_LIST, CONTENT_PAYMENT_OPTION_LIST);
        }
        else if (v.getId() == R.id.summaryContinue)
        {
            performPayment();
        }
        else if (v.getId() == R.id.paymentMethodContinue)
        {
            // Without a checked option the user stays on the list; otherwise the summary labels
            // are filled from the chosen PaymentOptionInfo.
            if (mSelectedPaymentOption == null)
            {
                Utils.showMessageBox(getActivity(), getActivity().getResources().getString(R.string.select_payment_option_error));
            }
            else
            {
                mTextVendor.setText(mSelectedPaymentOption.vendorName);
                mTextPrice.setText(mSelectedPaymentOption.displayAmount);
                mTextValidDays.setText(mSelectedPaymentOption.durationDays);
                mTextValidHours.setText(mSelectedPaymentOption.durationHours);
                // The total shows the same display amount as the price, matching mParams, where
                // mTotal is set equal to mPrice.
                mTextTotal.setText(mSelectedPaymentOption.displayAmount);

                // Highlights the confirm tab while showing the summary panel.
                switchToTab(CONTENT_PAYMENT_RESULT, CONTENT_SUMMARY);
            }
        }
        else if (v.getId() == R.id.finish_plasma)
        {
            close();
        }
        else if (v.getId() == R.id.finish)
        {
            // Ownership is confirmed with the server before anything is written locally, and the
            // dialog closes whatever the answer.
            checkAndEnablePurchasedItems();
        }
        else if (v.getId() == R.id.retry_plasma
            || v.getId() == R.id.retry)
        {
            // Both retry buttons return to the option list, keeping the previous selection in
            // mSelectedPaymentOption.
            switchToTab(CONTENT_PAYMENT_OPTION_LIST, CONTENT_PAYMENT_OPTION_LIST);
        }
        else if (v.getId() == R.id.cancel)
        {
            close();
        }
    }

    @Override
    public void onImageLoaded(ImageView view, String url)
    {

    }

    @Override
    public void onImageError(ImageView view, String url, Throwable error)
    {

    }

    /**
     * Picks the payment route from the selected option: a usable paymentURL goes to the external
     * page, anything else to a server order followed by a native plugin.
     */
    private void performPayment()
    {
        if (mSelectedPaymentOption == null)
        {
            Utils.showMessageBox(getActivity(), getActivity().getResources().getString(R.string.select_payment_option_error));
        }
        else  if (mSelectedPaymentOption.paymentURL.length() > 0 && !mSelectedPaymentOption.paymentURL.equalsIgnoreCase("null"))
        {
            // A JSON null read through getString arrives as the text "null", which is why that
            // value is treated like an empty URL and takes the native route.
            performWebViewPayment(mSelectedPaymentOption.paymentURL);
        }
        else
        {
            performNativePayment();
        }
    }

    /**
     * First creates an order on the server; only a successful order leads to a plugin, chosen by
     * the selected vendor id.
     */
    private void performNativePayment()
    {
        Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener()
        {
            @Override
            public void onDataLoaded(Context context, String result)
            {


                boolean error = true;
                try
                {
                    JSONObject rootObject = new JSONObject(result);

                    String resultId = rootObject.getString("Result");
                    if (resultId.equals("Success"))
                    {
                        // A missing orderId throws before error is cleared, so the reply counts as
                        // a failure and no plugin starts.
                        mOrderId = rootObject.getString("orderId");

                        // Cleared before the vendor switch, so the not-implemented branch shows
                        // only its own message and not the purchase failed error as well.
                        error = false;

                        int paymentOptionVendorId = mSelectedPaymentOption.vendorId;

                        switch (paymentOptionVendorId)
                        {
                            case PAYMENT_TYPE_SAMSUNG_PLASMA:
                                performPlasmaPayment(mSelectedPaymentOption.itemGroupId, mSelectedPaymentOption.itemId);
                                break;
                            case PAYMENT_TYPE_SAMSUNG_POINT:
                                performSamsungPointPayment();
                                break;
                            case PAYMENT_TYPE_ALIPAY:
                                performAliPayPayment();
                                break;
                            // Unknown vendors return the user to the option list so that another
                            // vendor can be picked.
                            default:
                                Utils.showMessageBox(getActivity(), getActivity().getResources().getString(R.string.payment_option_not_implemented));
                                switchToTab(CONTENT_PAYMENT_OPTION_LIST, CONTENT_PAYMENT_OPTION_LIST);
                                break;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (error)
                {
                    onError(2, 0L);
                }
            }

            @Override
            public void onError(int errorID, long lastContentPosition)
            {
                Utils.showError(getActivity(), getString(R.string.purchase_failed));
            }

            @Override
            public void onProgressChanged(int progress)
            {

            }
        };

        Bundle args = new Bundle();

        // The order request names the package, the option and vendor from the selection, and the
        // current user; the vendor id goes out as a string under the server's "venderId" key.
        args.putString("packageId", mParams.mItemId);
        args.putString("paymentOptionId", mSelectedPaymentOption.paymentOptionId);
        args.putString("venderId", "" + mSelectedPaymentOption.vendorId);


        String userId = Utils.getUserId(getActivity());

        args.putString("userId", userId);

        String url = NetworkTask.buildCommandUrl(getActivity(), "order.jsp", args, 1);

        NetworkTask orderTask = new NetworkTask(getActivity(), url, 4, getString(R.string.title_progress),
            getString(R.string.dialog_loading), resultListener, 0, null);

        orderTask.execute();
    }

    private void performPlasmaPayment(String itemGroupId, String itemId)
    {
    }

    private void performSamsungPointPayment()
    {

        // Both outcomes show the result panel with the receipt tab highlighted and report the
        // outcome against mOrderId; only success also marks the item owned.
        IPaymentResult resultCallback = new IPaymentResult()
        {
            @Override
            public void onPaymentSucceeded()
            {
                Log.d("AllatraPurchase", "Payment succeeded ");

                switchToTab(CONTENT_PAYMENT_SELECTABLE_RESULT, CONTENT_PAYMENT_RESULT);

                displayPlasmaResult(true);

                reportPlasmaResult(PLASMA_SUCCESS);

                // Uses the activity as context, so the ownership update is skipped when the
                // fragment is already detached and getActivity returns null.
                enablePurchasedItems(getActivity());
            }

            @Override
            public void onPaymentError(String message)
            {
                Log.d("AllatraPurchase", "Payment error " + message);

                switchToTab(CONTENT_PAYMENT_SELECTABLE_RESULT, CONTENT_PAYMENT_RESULT);

                displayPlasmaResult(false);

                reportPlasmaResult(PLASMA_FAIL);
            }
        };

        mPaymentPlugin = new SamsungPointPayment(getActivity(), mParams);

        // The plugin UI is embedded in the custom panel; its old children are removed first, so a
        // retry does not stack a second UI. A plugin without UI gets no callback here.
        if (mPaymentPlugin.hasUI())
        {
            mCustomFragment.removeAllViews();
            switchToTab(CONTENT_PAYMENT_RESULT, CONTENT_CUSTOM);
            mPaymentPlugin.showUI(mCustomFragment, resultCallback);
        }
    }

    private void performAliPayPayment()
    {

        // Same outcomes as the point payment, except that the result is not reported to
        // PayResult.jsp.
        IPaymentResult resultCallback = new IPaymentResult()
        {
            @Override
            public void onPaymentSucceeded()
            {
                Log.d("AllatraPurchase", "Payment succeeded ");

                switchToTab(CONTENT_PAYMENT_SELECTABLE_RESULT, CONTENT_PAYMENT_RESULT);

                displayPlasmaResult(true);

                enablePurchasedItems(getActivity());
            }

            @Override
            public void onPaymentError(String message)
            {
                Log.d("AllatraPurchase", "Payment error " + message);

                switchToTab(CONTENT_PAYMENT_SELECTABLE_RESULT, CONTENT_PAYMENT_RESULT);

                displayPlasmaResult(false);
            }
        };

        // The plugin receives the order id created by order.jsp, and resultCallback receives the
        // outcome of the request it sends.
        mPaymentPlugin = new AliPayPayment(getActivity(), mParams, mOrderId);
        ((AliPayPayment)mPaymentPlugin).sendPaymentRequest(resultCallback);
    }

    /**
     * Leaves the app for the payment page; the dialog meanwhile shows the selectable result panel,
     * where the user returns to finish or retry.
     */
    private void performWebViewPayment(String paymentURL)
    {
        String userId = Utils.getUserId(getActivity());

        String url = String.format("%s%s&userId=%s", Settings.getAPIHost(getActivity()), paymentURL, userId);

        switchToTab(CONTENT_PAYMENT_SELECTABLE_RESULT, CONTENT_PAYMENT_SELECTABLE_RESULT);

        Log.v("Allatra", "Pay method: " + mSelectedPaymentOption.vendorId + " URL:" + url);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    // Highlights header tab tabNum and shows content panel contentNum.
    private void switchToTab(int tabNum, int contentNum)
    {
        // Stored before use, because the tab visibility below reads mTabNum rather than the
        // parameter.
        mTabNum = tabNum;

        // Exactly one panel is visible when contentNum is between 0 and 5; any other value hides
        // every panel.
        mPaymentInfoFragment.setVisibility(contentNum == CONTENT_PAYMENT_INFO ? View.VISIBLE : View.GONE);
        mSummaryFragment.setVisibility(contentNum == CONTENT_SUMMARY ? View.VISIBLE : View.GONE);
        mPaymentMethodFragment.setVisibility(contentNum == CONTENT_PAYMENT_OPTION_LIST ? View.VISIBLE : View.GONE);
        mResultFragment.setVisibility(contentNum == CONTENT_PAYMENT_RESULT ? View.VISIBLE : View.GONE);
        mDualResultFragment.setVisibility(contentNum == CONTENT_PAYMENT_SELECTABLE_RESULT ? View.VISIBLE : View.GONE);
        mCustomFragment.setVisibility(contentNum == CONTENT_CUSTOM ? View.VISIBLE : View.GONE);

        // Each tab has a highlighted and a grayed view, and exactly one of each pair is visible. A
        // tabNum of 4 or 5, such as CONTENT_CUSTOM, grays all four tabs.
        mCartTab.setVisibility(mTabNum == CONTENT_SUMMARY ? View.VISIBLE : View.GONE);
        mCartTabGrayed.setVisibility(mTabNum == CONTENT_SUMMARY ? View.GONE : View.VISIBLE);

        mCardTab.setVisibility(mTabNum == CONTENT_PAYMENT_OPTION_LIST ? View.VISIBLE : View.GONE);
        mCardTabGrayed.setVisibility(mTabNum == CONTENT_PAYMENT_OPTION_LIST ? View.GONE : View.VISIBLE);

        mConfirmTab.setVisibility(mTabNum == CONTENT_PAYMENT_RESULT ? View.VISIBLE : View.GONE);
        mConfirmTabGrayed.setVisibility(mTabNum == CONTENT_PAYMENT_RESULT ? View.GONE : View.VISIBLE);

        mReceiptTab.setVisibility(mTabNum == CONTENT_PAYMENT_SELECTABLE_RESULT ? View.VISIBLE : View.GONE);
        mReceiptTabGrayed.setVisibility(mTabNum == CONTENT_PAYMENT_SELECTABLE_RESULT ? View.GONE : View.VISIBLE);
    }

    /**
     * Resets the result panel to empty lines with both plasma buttons hidden.
     */
    private void clearPlasmaResult()
    {
        mResultLine1.setText("");
        mResultLine2.setText("");

        mFinishPlasmaButton.setVisibility(View.GONE);
        mRetryPlasmaButton.setVisibility(View.GONE);
    }

    /**
     * Success offers only finish_plasma, which closes; failure offers only retry_plasma, which
     * returns to the option list.
     */
    private void displayPlasmaResult(boolean success)
    {
        mResultLine1.setText(success ? getResources().getString(R.string.plasma_payment_success_line1) : getResources().getString(R.string.plasma_payment_fail_line1));
        mResultLine2.setText(success ? getResources().getString(R.string.plasma_payment_success_line2) : getResources().getString(R.string.plasma_payment_fail_line2));

        mFinishPlasmaButton.setVisibility(success ? View.VISIBLE : View.GONE);
        mRetryPlasmaButton.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    /**
     * Matches how the dialog was launched: an activity host is finished, otherwise this fragment's
     * back stack entry is popped.
     */
    private void close()
    {
        if (mIsActivity)
        {
            getActivity().finish();
        }
        else
        {
            getFragmentManager().popBackStack();
        }
    }


    /**
     * Records the purchase locally: the host activity gets RESULT_OK, and the content provider
     * rows are flagged with IsOwned set to "true".
     */
    private void enablePurchasedItems(Context context)
    {
        Log.v("Allatra", String.format("enablePurchasedItems: %s ItemId=%s ParentId=%s Name=%s Price=%s Duration=%s",
                (mParams.mItemType == PURCHASE_ITEM_TYPE_PACKAGE) ? "Package" : "Topic",
                mParams.mItemId,
                mParams.mParentId,
                mParams.mItemName,
                mParams.mPrice,
                mParams.mDuration));


        // Set before the provider updates, so the caller sees RESULT_OK even when the context
        // turns out to be null.
        if (mIsActivity)
        {
            getActivity().setResult(Activity.RESULT_OK);
        }

        // A null context or resolver skips the update silently, leaving the local rows unchanged.
        if (context != null)
        {
            ContentResolver contentResolver = context.getContentResolver();

            if (contentResolver != null)
            {
                if (mParams.mItemType == PURCHASE_ITEM_TYPE_PACKAGE)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("IsOwned", "true");

                    // A package purchase updates the package row, addressed by parent and item id,
                    // and also the topics URI built from the package id.
                    contentResolver.update(AllatraContract.getPackageUri(mParams.mParentId, mParams.mItemId), cv, null, null);
                    contentResolver.update(AllatraContract.getTopicsUri(mParams.mItemId), cv, null, null);
                }
                else if (mParams.mItemType == PURCHASE_ITEM_TYPE_TOPIC)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("IsOwned", "true");

                    // A topic purchase touches only its own topic row; item types other than 1 or
                    // 2 update nothing.
                    contentResolver.update(AllatraContract.getTopicUri(mParams.mParentId, mParams.mItemId), cv, null, null);
                }
            }
        }
    }

    /**
     * Asks the server whether the item is now owned and marks it locally only on a confirmed yes;
     * the dialog closes in every outcome.
     */
    private void checkAndEnablePurchasedItems()
    {
        Bundle args = new Bundle();

        // The key and the command below are chosen by the same item type test: a package sends
        // "PackageId" to getOnePackage.jsp, a topic sends "TopicId" to getOneTopic.jsp.
        args.putString((mParams.mItemType == PURCHASE_ITEM_TYPE_PACKAGE) ? "PackageId" : "TopicId", mParams.mItemId);

        Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener()
        {
            @Override
            public void onDataLoaded(Context context, String result)
            {
                try
                {
                    JSONObject object = new JSONObject(result);

                    // Ownership is granted only when Result is "Success" and IsOwned equals "true"
                    // in any letter case; a missing field or any other value just logs or does
                    // nothing.
                    if (object.has("Result") && object.getString("Result").equals("Success"))
                    {
                        if (object.has("IsOwned"))
                        {
                            if (object.getString("IsOwned").equalsIgnoreCase("true"))
                            {
                                Log.d("Allatra", "Payment was successful");
                                enablePurchasedItems(context);
                            }
                            else
                            {
                                Log.d("Allatra", "Payment failed");
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Closing in finally covers success, a negative answer and a malformed reply
                    // alike.
                    close();
                }
            }

            @Override
            public void onError(int errorID, long lastContentPosition)
            {
                // A network failure also closes, without marking anything owned.
                close();
            }

            @Override
            public void onProgressChanged(int progress)
            {

            }
        };

        String commandName = (mParams.mItemType == PURCHASE_ITEM_TYPE_PACKAGE) ? "getOnePackage.jsp" : "getOneTopic.jsp";

        String url = NetworkTask.buildCommandUrl(getActivity(), commandName, args, 1);

        NetworkTask checkIsOwnedTask = new NetworkTask(getActivity(), url, 4, getString(R.string.title_progress),
            getString(R.string.dialog_loading), resultListener, 0, null);

        checkIsOwnedTask.execute();
    }

    /**
     * Reports the outcome of a native payment against mOrderId; the reply is only logged and does
     * not change the dialog.
     */
    private void reportPlasmaResult(int resultNum)
    {
        Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener()
        {
            @Override
            public void onDataLoaded(Context context, String result)
            {

                boolean error = true;
                try
                {
                    JSONObject rootObject = new JSONObject(result);

                    // The reply counts as success only when Result is present and equals
                    // "Success"; a parse error or any other value logs "Error".
                    if (rootObject.has("Result") && rootObject.getString("Result").equals("Success"))
                    {
                        error = false;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                Log.v("Allatra", "PayResult result: " + (error ? "Error" : "Success"));
            }

            // A network failure is ignored, so a lost report leaves no trace on screen.
            @Override
            public void onError(int errorId, long lastContentPosition)
            {
            }

            @Override
            public void onProgressChanged(int progress)
            {

            }
        };

        Bundle args = new Bundle();

        // The result number goes out as text, "1" for success and "0" for failure.
        args.putString("Result", String.format("%d", resultNum));
        args.putString("OrderId", mOrderId);

        String url = NetworkTask.buildCommandUrl(getActivity(), "PayResult.jsp", args, 1);

        NetworkTask payResultTask = new NetworkTask(getActivity(), url, 4, getString(R.string.title_progress),
            getString(R.string.dialog_loading), resultListener, 0, null);

        payResultTask.execute();
    }



    /**
     * One selectable vendor row. Every field but vendorId is kept as the server's text; amount
     * feeds mParams, displayAmount, durationDays and durationHours feed the summary labels,
     * paymentURL picks the route, and vendorId with paymentOptionId is sent to order.jsp.
     */
    public class PaymentOptionInfo
    {
        String paymentOptionId;

        int vendorId;
        String vendorName;
        String amount;
        String displayAmount;
        String durationHours;
        String durationDays;
        String paymentURL;
        String itemId;
        String itemGroupId;
    }
}
