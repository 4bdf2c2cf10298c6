// Stand-in for the Baidu navigation SDK's subview listener type (short-named subview.b): the app's subview keeps it and calls nothing on it.
package com.baidu.navisdk.ui.routeguide.subview;

public interface b {
}
