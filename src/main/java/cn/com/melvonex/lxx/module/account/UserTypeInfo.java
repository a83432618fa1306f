package cn.com.melvonex.lxx.module.account;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One role of the account ({typeId, typeName}); prints as that JSON object, which AccountUtils
 * stores and parses back.
 */
public class UserTypeInfo implements Serializable {

    private int typeId;
    private String typeName;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("typeId", typeId);
            json.put("typeName", typeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
