/*
 * Holds fixed HTML strings for the forum introduction, a link label and the research centre text;
 * the tags and the &gt; entity display correctly only when rendered as HTML.
 */
package com.zendeza.app.customer.utils;

/**
 * 论坛介绍和研究文章的 HTML 文本
 */
public class DataUtils {
    public static final String ForumIntroText =
            "<h3>研究中心专家论坛</h3>"
            + "<p>专家论坛由研究中心的医生主持，患者和家属可以在这里交流病情、分享康复经验，并向专家提问。</p>"
            + "<p>请文明发言，勿发布广告和个人隐私信息。论坛内容仅供参考，不能代替医生的诊断和治疗。</p>";

    public static final String ForumIntroLink = "<u>了解研究中心 &gt;&gt;</u>";

    public static final String ResearchText =
            "<h3>研究中心介绍</h3>"
            + "<p>研究中心致力于常见慢性病的诊断、治疗和随访研究，汇集多个专科的医生。</p>"
            + "<p>中心定期整理患者的随访记录，为制定更合适的治疗方案提供依据。"
            + "参与研究完全自愿，您的个人信息将严格保密。</p>";
}
