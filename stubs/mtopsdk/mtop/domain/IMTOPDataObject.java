// Stand-in for the gateway client (mtopsdk), which is not served: a request object whose public
// fields (API_NAME, VERSION and the business fields) make the request.
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
