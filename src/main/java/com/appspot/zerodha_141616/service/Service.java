package com.appspot.zerodha_141616.service;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.googleapis.GoogleUtils;

import com.appspot.zerodha_141616.service.model.StocktrackMCustomerCollection;
import com.appspot.zerodha_141616.service.model.StocktrackMEnquiry;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the service. Requests are built through customers() and sent against DEFAULT_ROOT_URL
 * plus DEFAULT_SERVICE_PATH unless the Builder overrides them.
 */
public class Service extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

    static {
        // Runs once when the class loads. A google-api-client older than 1.15 fails here with
        // IllegalArgumentException before any client is built.
        Preconditions.checkArgument(
                GoogleUtils.MAJOR_VERSION.intValue() > 1
                        || (GoogleUtils.MAJOR_VERSION.intValue() == 1 && GoogleUtils.MINOR_VERSION.intValue() >= 15),
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.22.0 of the service library.",
                GoogleUtils.VERSION);
    }

    /**
     * The default encoded root URL of the service.
     */
    public static final String DEFAULT_ROOT_URL = "https://service-api.example/_ah/api/";

    /**
     * The default encoded service path of the service.
     */
    public static final String DEFAULT_SERVICE_PATH = "service/v1/";

    /**
     * The default encoded base URL of the service.
     */
    public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

    /**
     * Constructor.
     *
     * <p>
     * Use {@link Builder} if you need to specify any of the optional parameters.
     * </p>
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer
     */
    public Service(HttpTransport transport, JsonFactory jsonFactory,
                   HttpRequestInitializer httpRequestInitializer) {
        // Takes the Builder defaults for root URL and service path. The other options need a
        // Builder.
        this(new Builder(transport, jsonFactory, httpRequestInitializer));
    }

    /**
     * @param builder builder
     */
    Service(Builder builder) {
        super(builder);
    }

    /**
     * Only delegates. Every request made by Customers passes through here before the caller gets
     * it.
     */
    @Override
    protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * An accessor for creating requests from the Customers collection.
     *
     * <p>The typical use is:</p>
     * <pre>
     *   {@code Service service = new Service(...);}
     *   {@code Service.Customers.List request = service.customers().list();}
     * </pre>
     *
     * @return the resource collection
     */
    public Customers customers() {
        // A new accessor is made on each call. It holds no state of its own beyond the enclosing
        // Service.
        return new Customers();
    }

    /**
     * The "customers" collection of methods.
     */
    public class Customers {

        /**
         * Create a request for the method "customers.add".
         *
         * This request holds the parameters needed by the service server.  After setting any
         * optional parameters, call the {@link Add#execute()} method to invoke the remote operation.
         *
         * @param content the {@link StocktrackMEnquiry}
         * @return the request
         */
        public Add add(StocktrackMEnquiry content) throws IOException {
            Add result = new Add(content);
            // Must run before the request is returned so that a registered request initializer,
            // such as one adding a key, applies to it.
            initialize(result);
            return result;
        }

        /**
         * POST to "customers" relative to the base URL. The StocktrackMEnquiry body is sent as
         * JSON and the reply is parsed as StocktrackMEnquiry.
         */
        public class Add extends ServiceRequest<StocktrackMEnquiry> {

            private static final String REST_PATH = "customers";

            /**
             * Create a request for the method "customers.add".
             *
             * @param content the {@link StocktrackMEnquiry}
             */
            protected Add(StocktrackMEnquiry content) {
                super(Service.this, "POST", REST_PATH, content, StocktrackMEnquiry.class);
            }

            /**
             * These overrides narrow the return type so chained calls stay typed as Add. The cast
             * holds because the base setters return this.
             */
            @Override
            public Add setAlt(String alt) {
                return (Add) super.setAlt(alt);
            }

            @Override
            public Add setFields(String fields) {
                return (Add) super.setFields(fields);
            }

            @Override
            public Add setKey(String key) {
                return (Add) super.setKey(key);
            }

            @Override
            public Add setOauthToken(String oauthToken) {
                return (Add) super.setOauthToken(oauthToken);
            }

            @Override
            public Add setPrettyPrint(Boolean prettyPrint) {
                return (Add) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public Add setQuotaUser(String quotaUser) {
                return (Add) super.setQuotaUser(quotaUser);
            }

            @Override
            public Add setUserIp(String userIp) {
                return (Add) super.setUserIp(userIp);
            }

            @Override
            public Add set(String name, Object value) {
                return (Add) super.set(name, value);
            }
        }

        /**
         * Create a request for the method "customers.list".
         *
         * This request holds the parameters needed by the service server.  After setting any optional
         * parameters, call the {@link List#execute()} method to invoke the remote operation.
         *
         * @return the request
         */
        public List list() throws IOException {
            List result = new List();
            initialize(result);
            return result;
        }

        /**
         * GET to "customers" with no body. The reply is parsed as StocktrackMCustomerCollection.
         */
        public class List extends ServiceRequest<StocktrackMCustomerCollection> {

            private static final String REST_PATH = "customers";

            /**
             * Create a request for the method "customers.list".
             */
            protected List() {
                super(Service.this, "GET", REST_PATH, null, StocktrackMCustomerCollection.class);
            }

            /**
             * Widens the HEAD variants from protected to public for this request only.
             */
            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public List setAlt(String alt) {
                return (List) super.setAlt(alt);
            }

            @Override
            public List setFields(String fields) {
                return (List) super.setFields(fields);
            }

            @Override
            public List setKey(String key) {
                return (List) super.setKey(key);
            }

            @Override
            public List setOauthToken(String oauthToken) {
                return (List) super.setOauthToken(oauthToken);
            }

            @Override
            public List setPrettyPrint(Boolean prettyPrint) {
                return (List) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public List setQuotaUser(String quotaUser) {
                return (List) super.setQuotaUser(quotaUser);
            }

            @Override
            public List setUserIp(String userIp) {
                return (List) super.setUserIp(userIp);
            }

            @Override
            public List set(String name, Object value) {
                return (List) super.set(name, value);
            }
        }
    }

    /**
     * Builder for {@link Service}.
     */
    public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         * @param httpRequestInitializer HTTP request initializer
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory,
                       HttpRequestInitializer httpRequestInitializer) {
            // The final false turns off the legacy "data" wrapper for JSON bodies.
            super(
                    transport,
                    jsonFactory,
                    DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH,
                    httpRequestInitializer,
                    false);
        }

        /** Builds a new instance of {@link Service}. */
        @Override
        public Service build() {
            return new Service(this);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        @Override
        public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
            return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
        }

        @Override
        public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        }

        @Override
        public Builder setSuppressAllChecks(boolean suppressAllChecks) {
            return (Builder) super.setSuppressAllChecks(suppressAllChecks);
        }

        /**
         * Set the {@link ServiceRequestInitializer}.
         */
        public Builder setServiceRequestInitializer(
                ServiceRequestInitializer serviceRequestInitializer) {
            // Stored in the same slot as setGoogleClientRequestInitializer, so whichever of the
            // two is called last wins.
            return (Builder) super.setGoogleClientRequestInitializer(serviceRequestInitializer);
        }

        @Override
        public Builder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }
}
