package com.belroria.core.base.request;

/**
 * A request that ImageLoader2 queues; its kinds (PicRequest) say what to load.
 */
public class BaseRequest {
}
