/*
 * Holds the standard query parameters that every Service request can carry, and passes the HTTP
 * method, path template, body and response type on to the JSON client request base class. The
 * google-api-client data mapping reads the @Key fields and sends them as URL query parameters
 * under their key names. Each setter returns this so calls can be chained, and the customers Add
 * and List requests override the setters to narrow the return type.
 */
package com.appspot.zerodha_141616.service;

import com.google.api.client.http.HttpHeaders;

import com.google.api.client.util.Key;

/**
 * Base class for all Service requests.
 */
public abstract class ServiceRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

    /**
     * @param service Google client
     * @param method HTTP Method
     * @param uriTemplate URI template for the path relative to the base URL
     * @param content A POJO that can be serialized into JSON or {@code null} for none
     * @param responseClass response class to parse into
     */
    public ServiceRequest(Service service, String method, String uriTemplate,
                                      Object content, Class<T> responseClass) {
        // All five arguments go to the base class unchanged; a null content, as the customers list
        // request passes, means the request has no body.
        super(service, method, uriTemplate, content, responseClass);
    }

    @Key
    private String alt;

    @Key
    private String fields;

    @Key
    private String key;

    /**
     * The Java name and the wire name differ, so the value goes out as oauth_token rather than
     * oauthToken.
     */
    @Key("oauth_token")
    private String oauthToken;

    /**
     * This is a Boolean rather than a boolean so that null can mean the parameter was never set.
     */
    @Key
    private Boolean prettyPrint;

    @Key
    private String quotaUser;

    @Key
    private String userIp;

    public String getAlt() {
        return alt;
    }

    public ServiceRequest<T> setAlt(String alt) {
        this.alt = alt;
        return this;
    }

    public String getFields() {
        return fields;
    }

    public ServiceRequest<T> setFields(String fields) {
        this.fields = fields;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ServiceRequest<T> setKey(String key) {
        this.key = key;
        return this;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public ServiceRequest<T> setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
        return this;
    }

    public Boolean getPrettyPrint() {
        return prettyPrint;
    }

    public ServiceRequest<T> setPrettyPrint(Boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
        return this;
    }

    public String getQuotaUser() {
        return quotaUser;
    }

    public ServiceRequest<T> setQuotaUser(String quotaUser) {
        this.quotaUser = quotaUser;
        return this;
    }

    public String getUserIp() {
        return userIp;
    }

    public ServiceRequest<T> setUserIp(String userIp) {
        this.userIp = userIp;
        return this;
    }

    @Override
    public final Service getAbstractGoogleClient() {
        // The cast holds because the constructor accepts only a Service, and final stops
        // subclasses from changing the client type.
        return (Service) super.getAbstractGoogleClient();
    }

    @Override
    public ServiceRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        return (ServiceRequest<T>) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public ServiceRequest<T> setRequestHeaders(HttpHeaders headers) {
        return (ServiceRequest<T>) super.setRequestHeaders(headers);
    }

    @Override
    public ServiceRequest<T> set(
            String parameterName, Object value) {
        // The generic set writes through the data map, so a name that matches a @Key field, such
        // as "alt", updates that field.
        return (ServiceRequest<T>) super.set(parameterName, value);
    }
}
