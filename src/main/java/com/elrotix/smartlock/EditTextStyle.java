package com.elrotix.smartlock;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * The input rules. PHONE is used as it is; the others take their values through getEntity:
 * BOUND.getEntity(min, max) a length within min..max, LENGTH.getEntity(n) exactly n characters,
 * EQUAL.getEntity(otherEditText) the same text as the other field when the check runs.
 */
public enum EditTextStyle implements IEditTextStyle {
    /** A mobile number: 11 digits starting with 1. */
    PHONE(R.string.error_phone_format) {
        @Override
        public boolean check(String text) {
            return text != null && text.matches("1\\d{10}");
        }

        @Override
        public IEditTextStyle getEntity(Object... values) {
            return this;
        }
    },
    BOUND(R.string.hint_password_length) {
        @Override
        public IEditTextStyle getEntity(Object... values) {
            final int min = (Integer) values[0];
            final int max = (Integer) values[1];
            return new Entity(getErrorId()) {
                @Override
                public boolean check(String text) {
                    return text != null && text.length() >= min && text.length() <= max;
                }
            };
        }
    },
    LENGTH(R.string.hint_auth_code_length) {
        @Override
        public IEditTextStyle getEntity(Object... values) {
            final int length = (Integer) values[0];
            return new Entity(getErrorId()) {
                @Override
                public boolean check(String text) {
                    return text != null && text.length() == length;
                }
            };
        }
    },
    EQUAL(R.string.hint_password_not_equal) {
        @Override
        public IEditTextStyle getEntity(Object... values) {
            final EditText other = (EditText) values[0];
            return new Entity(getErrorId()) {
                @Override
                public boolean check(String text) {
                    return other.getText().toString().equals(text);
                }
            };
        }
    };

    private final int errorId;

    private EditTextStyle(int errorId) {
        this.errorId = errorId;
    }

    @Override
    public int getErrorId() {
        return errorId;
    }

    /**
     * Without the values getEntity takes, a rule only asks for some text.
     */
    @Override
    public boolean check(String text) {
        return !TextUtils.isEmpty(text);
    }

    private static abstract class Entity implements IEditTextStyle {
        private final int errorId;

        Entity(int errorId) {
            this.errorId = errorId;
        }

        @Override
        public int getErrorId() {
            return errorId;
        }

        @Override
        public IEditTextStyle getEntity(Object... values) {
            return this;
        }
    }
}
