// Stand-in for the Tencent MTA statistics SDK's event kinds: plain, written from its user b's calls.
package com.tencent.stat.a;

public enum f {
    CUSTOM
}
