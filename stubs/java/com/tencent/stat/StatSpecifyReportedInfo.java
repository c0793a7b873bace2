// Stand-in for the Tencent MTA statistics SDK's report target info: plain, written from this app's calls.
package com.tencent.stat;

public class StatSpecifyReportedInfo {
}
