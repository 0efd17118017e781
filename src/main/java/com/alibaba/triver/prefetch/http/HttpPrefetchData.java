/*
 * Wraps the options of one HTTP prefetch together with an optional Page, and hands the options out
 * as the generic request payload of PrefetchRequest. Instances come only from the two static
 * factories, because the constructor is private; the page can also be set later through setPage.
 * The nested HttpPrefetchOptions holds the url, headers, method, body, timeout and response type.
 * Its equals and hashCode compare a byte[] body by content rather than by reference.
 */
package com.alibaba.triver.prefetch.http;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.prefetch.core.PrefetchRequest;

import java.util.Arrays;

/**
 * Http预取的请求数据，可携带对应的{@link Page}
 * <p>
 * {@link #createWithPage(HttpPrefetchOptions, Page)} 创建时同时设置page
 *
 * {@link #create(HttpPrefetchOptions)} 创建时不设置page
 */
public class HttpPrefetchData implements PrefetchRequest {


    /**
     * Set once in the constructor and never reassigned here; getRequestData and getOptions both
     * return this same object.
     */
    private HttpPrefetchOptions options;

    /**
     * Stays null for instances built with create until setPage is called.
     */
    private Page page;

    @Override
    public Object getRequestData() {
        // The options object itself is the payload, so a consumer must cast it back to
        // HttpPrefetchOptions.
        return getOptions();
    }

    //禁止外部直接创建实例，需通过create或createWithPage获取
    private HttpPrefetchData(HttpPrefetchOptions options) {
        this.options = options;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Leaves page null; use createWithPage when the request belongs to a page.
     */
    public static HttpPrefetchData create(HttpPrefetchOptions data) {
        return new HttpPrefetchData(data);
    }


    /**
     * Runs the same construction as create, then attaches the page through setPage.
     */
    public static HttpPrefetchData createWithPage(HttpPrefetchOptions data,Page page) {
        HttpPrefetchData httpPrefetchData = new HttpPrefetchData(data);
        httpPrefetchData.setPage(page);
        return httpPrefetchData;
    }

    public HttpPrefetchOptions getOptions() {
        return options;
    }

    /**
     * Mutable holder; changing a field after it has been hashed changes hashCode and equality.
     */
    public static class HttpPrefetchOptions {
        /**
         * 请求地址
         */
        private String url;
        /**
         * 请求头
         */
        private Object headers;
        /**
         * 请求方式
         */
        private String method;
        /**
         * 请求参数
         */
        private Object data;
        /**
         * 超时时间
         */
        private int timeout;

        /**
         * 返回数据类型
         */
        private String dataType;



        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Object getHeaders() {
            return headers;
        }

        public void setHeaders(Object headers) {
            this.headers = headers;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }


        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        @Override
        public String toString() {
            return "HttpPrefetchOptionData{" +
                    "url='" + url + '\'' +
                    ", headers=" + headers +
                    ", method='" + method + '\'' +
                    ", data=" + data +
                    ", timeout=" + timeout +
                    ", dataType='" + dataType + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HttpPrefetchOptions that = (HttpPrefetchOptions) o;

            // The primitive timeout is compared first; the remaining fields go through
            // valuesEqual, so byte[] values compare by content.
            if (timeout != that.timeout) return false;
            if (!valuesEqual(headers, that.headers)) return false;
            if (!valuesEqual(url, that.url)) return false;
            if (!valuesEqual(method, that.method)) return false;
            if (!valuesEqual(dataType, that.dataType)) return false;
            return valuesEqual(data, that.data);
        }

        @Override
        public int hashCode() {
            int result = url != null ? url.hashCode() : 0;
            result = 31 * result + (headers != null ? headers.hashCode() : 0);
            result = 31 * result + (method != null ? method.hashCode() : 0);
            // A byte[] body is hashed by content to agree with valuesEqual: two distinct arrays
            // {1,2} are equal and give the same hash contribution.
            if(data instanceof byte[]){
                result = 31 * result + (data != null ? Arrays.hashCode(((byte[]) data)) : 0);
            }else{
                result = 31 * result + (data != null ? data.hashCode() : 0);
            }
            result = 31 * result + timeout;
            result = 31 * result + (dataType != null ? dataType.hashCode() : 0);
            return result;
        }

        /**
         * Identity or both null gives true. A null a with a non-null b gives false. A byte[] a
         * matches only a byte[] b with equal contents. Anything else defers to a.equals(b).
         */
        private static boolean valuesEqual(Object a, Object b) {
            if (a == b) return true;
            if (a == null) return false;
            if (a instanceof byte[]) {
                if (!(b instanceof byte[])) return false;
                return Arrays.equals((byte[]) a, (byte[]) b);
            }
            return a.equals(b);
        }
    }
}
