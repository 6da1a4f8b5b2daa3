/*
 * Serializable request body that Moshi writes as a list of input field values under the key
 * feldliste. The list is set only through setFieldList.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

public class PaymentRequestInput implements Serializable {
    private static final long serialVersionUID = 5582252460590991173L;

    @Json(name = "feldliste")
    private List<InputFieldValue> mFieldList;

    public PaymentRequestInput() {}

    public void setFieldList(List<InputFieldValue> fieldList) {
        this.mFieldList = fieldList;
    }
}
