// Stand-in for the maskedinput library: an EditText that formats digits into its '#' mask as one types.
package com.shaubert.maskedinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {

    private String mask;
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mask == null || formatting) {
                    return;
                }
                String digits = s.toString().replaceAll("\\D", "");
                StringBuilder masked = new StringBuilder();
                for (int i = 0, d = 0; i < mask.length() && d < digits.length(); i++) {
                    masked.append(mask.charAt(i) == '#' ? digits.charAt(d++) : mask.charAt(i));
                }
                if (!masked.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), masked);
                    formatting = false;
                }
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask;
        setText(getText());
    }

    // The typed digits without the mask's literal characters.
    public String getTextFromMask() {
        String text = getText().toString();
        return mask == null ? text : text.replaceAll("\\D", "");
    }
}
