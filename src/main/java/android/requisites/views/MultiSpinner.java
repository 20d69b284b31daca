/*
 * A spinner whose click opens a multi-choice dialog over Items and stores the checks in the
 * parallel Selected array, while the spinner face shows one summary string through a one-element
 * adapter. setItems must run before any click or selection call, since it sizes Selected and
 * resets the face to the default text. Dialog checks write straight into Selected. The OK button
 * cancels the dialog, so onCancel runs for both OK and back. onCancel then rebuilds the face text
 * and SplittedText and hands the split selection to the optional callback.
 */
package android.requisites.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.requisites.R;
import android.requisites.event.BaseEvent;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class MultiSpinner extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    private String[] Items = null;
    private boolean[] Selected = null;
    public String SplittedText;

    private String DefaultText;
    private BaseEvent.Event1<String[]> OnCancelEvent = null;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The dialog was built from Items and Selected, so which indexes both arrays directly.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            Selected[which] = true;
        } else {
            Selected[which] = false;
        }
    }

    public void onCancel(DialogInterface dialog) {
        prepareText();
        // Splitting on ", " undoes the join done in prepareText; with nothing selected the
        // callback gets DefaultText as its only element.
        if(OnCancelEvent!=null)
            OnCancelEvent.doStuff(SplittedText.split(", "));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Passing Selected as the checked state makes a reopened dialog show the previous choices.
        builder.setMultiChoiceItems(Items, Selected, this);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing makes the OK path reach onCancel too.
                        dialog.cancel();
                    }
                });
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    /**
     * Builds two results from Selected: the face shows the single chosen item, a fixed label when
     * more than one is chosen, or DefaultText when none is. SplittedText joins every chosen name
     * with ", ", so for Items A, B, C with A and C checked the face shows the label and
     * SplittedText is "A, C".
     */
    private void prepareText(){
        String text="";
        int cnt=0;

        for (int i = 0; i < Items.length; i++) {
            if (Selected[i]) {
                // The post-increment makes this true only for the first chosen item, which starts
                // SplittedText; later items append to it.
                if (cnt++ == 0) {
                    text = Items[i];
                    SplittedText=text;
                }
                else
                    SplittedText+=", "+Items[i];
            }
        }
        if (cnt > 1){
            text="(Mehrere)";
        }
        else if (cnt==0){
            text=DefaultText;
            SplittedText=text;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.multispinner_text, new String[] { text });
        setAdapter(adapter);
    }

    public void setEmpty() {
        for (int i = 0; i < Selected.length; i++) {
            Selected[i] = false;
        }

        SplittedText=DefaultText;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.multispinner_text, new String[] { DefaultText });
        setAdapter(adapter);
    }

    public void setItems(String[] items, String emptyText) {
        Items = items;
        SplittedText=emptyText;
        DefaultText = emptyText;

        Selected=new boolean[Items.length];
        setEmpty();
    }

    /**
     * Every Items entry equal to a given name gets the flag, duplicates included, and names not in
     * Items are ignored.
     */
    public void setItemsSelected(boolean selected, String... items){
        for(int m=0;m<Items.length;m++)
            for(int n=0;n<items.length;n++)
                if(Items[m].equals(items[n]))
                    Selected[m]=selected;
        prepareText();
    }

    public void setOnCancelEvent(BaseEvent.Event1<String[]> oce){
        OnCancelEvent=oce;
    }
}
