// Stand-in for the gateway client (mtopsdk), which is not served: the answer of one gateway call,
// read from the JSON body {"ret":["CODE::message"],"data":{...}} the gateway sends.
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONObject;

public class MtopResponse {
    public static final String SUCCESS = "SUCCESS";
    public static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";

    private String retCode;
    private String retMsg;
    private JSONObject dataJsonObject;
    private String api;
    private String v;
    private int responseCode;
    private byte[] bytedata;

    public MtopResponse(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    // Parses the gateway body; a body that is not the gateway's JSON is a system error.
    public static MtopResponse parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray ret = json.optJSONArray("ret");
            String first = ret == null || ret.length() == 0 ? "" : ret.optString(0);
            int split = first.indexOf("::");
            MtopResponse response = new MtopResponse(split < 0 ? first : first.substring(0, split),
                    split < 0 ? "" : first.substring(split + 2));
            response.dataJsonObject = json.optJSONObject("data");
            return response;
        } catch (Exception e) {
            return new MtopResponse("ANDROID_SYS_JSONDATA_PARSE_ERROR", String.valueOf(e.getMessage()));
        }
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode);
    }

    public boolean isNetworkError() {
        return NETWORK_ERROR.equals(retCode);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    /** The HTTP status of the answer; 0 when none came. */
    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The raw answer body; null when none came. */
    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }
}
