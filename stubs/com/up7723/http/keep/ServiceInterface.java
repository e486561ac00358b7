package com.up7723.http.keep;

/**
 * Stand-in for the host SDK's endpoint description: the request goes to
 * &lt;server&gt;/&lt;model&gt;/&lt;action&gt;?version=&lt;version&gt;.
 */
public interface ServiceInterface {

    String getModel();

    String getAction();

    String getVersion();
}
