/*
 * Splits an Alipay result string into resultStatus, result and memo. Each value is taken from a
 * semicolon-separated segment of the form key={value}.
 */
package com.draleria.payshare;

import android.text.TextUtils;

public class PayResult
{
    /**
     * A null or empty raw string leaves all three fields null, which isSuccess reports as false.
     */
    public PayResult(String rawResult) {

        if (!TextUtils.isEmpty(rawResult)) {

            // For resultStatus={9000};memo={ok}, the segments give status 9000 and memo ok.
            String[] resultParams = rawResult.split(";");

            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = parseField(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = parseField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = parseField(resultParam, "memo");
                }
            }
        }
    }

    public boolean isSuccess() {
        return TextUtils.isEmpty(resultStatus) ? false : resultStatus.equals("9000");
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * Takes the text from just after key={ up to the segment's last }, so braces inside the value
     * are kept.
     */
    private String parseField(String rawField, String key) {
        String prefixStr = key + "={";
        int index = rawField.indexOf(prefixStr);
        String substring = rawField.substring(index + prefixStr.length(), rawField.lastIndexOf("}"));
        return substring;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }


    private String resultStatus;
    private String result;
    private String memo;
}
