package com.appspot.zerodha_141616.service;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * Request initializer that runs the common JSON request initialization and then
 * {@link #initializeServiceRequest(ServiceRequest)}.
 */
public class ServiceRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  public ServiceRequestInitializer() {
  }

  /**
   * The key is applied to each request by the common initialization.
   */
  public ServiceRequestInitializer(String key) {
    super(key);
  }

  public ServiceRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * Hook for custom initialization of service requests; does nothing by default.
   */
  protected void initializeServiceRequest(ServiceRequest<?> request) throws IOException {
  }

  /**
   * Final so the common initialization always runs before the hook. Every request passed in must
   * be a ServiceRequest, or the cast throws ClassCastException.
   */
  @Override
  public final void initializeJsonRequest(
      AbstractGoogleJsonClientRequest<?> request) throws IOException {
    super.initializeJsonRequest(request);
    initializeServiceRequest((ServiceRequest<?>) request);
  }
}
