// Stands in for the Easemob IM SDK (com.hyphenate.chat): the content of a text message.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message == null ? "" : message;
    }

    public String getMessage() {
        return message;
    }

    /** txt:"<text>" (the app cuts the text out of this form). */
    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
