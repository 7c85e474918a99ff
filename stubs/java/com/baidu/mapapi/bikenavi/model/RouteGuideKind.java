// Stand-in for the Baidu bike navigation SDK's RouteGuideKind: the kind of a guidance step.
package com.baidu.mapapi.bikenavi.model;

public enum RouteGuideKind {
}
