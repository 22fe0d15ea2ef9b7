// Stand-in for the map SDK's Overlay: the common type of what a MapView's overlay list holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
