// Stand-in for the gateway client (mtopsdk), which is not served: API name, version and the JSON
// data of one gateway call.
package mtopsdk.mtop.domain;

public class MtopRequest {
    /** The data as a map, as the caller gave it (the JSON text is what is sent). */
    public java.util.Map<String, String> dataParams;
    private String apiName;
    private String version;
    private String data = "{}";
    private boolean needEcode;
    private boolean needSession;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }
}
