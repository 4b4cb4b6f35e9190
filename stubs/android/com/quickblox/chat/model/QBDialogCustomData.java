// Stand-in for the QuickBlox SDK's QBDialogCustomData: the custom fields stored with a dialog.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.HashMap;

public class QBDialogCustomData implements Serializable {

    private final String m_className;
    private final HashMap<String, Object> m_fields = new HashMap<>();

    public QBDialogCustomData(String className) {
        m_className = className;
    }

    public void putString(String field, String value) {
        m_fields.put(field, value);
    }

    public Object get(String field) {
        return m_fields.get(field);
    }
}
