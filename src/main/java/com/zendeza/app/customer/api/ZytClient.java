/*
 * Declares a typed HTTP client contract for a customer-facing service: each interface method binds
 * one remote endpoint under /v1 to a Java call through JAX-RS annotations. The endpoints cover
 * accounts, appointments, doctors, diseases, forum zones and messages, health records, symptoms,
 * medicine, message counts and assistant consultation. The method signature alone sets the call's
 * shape: the HTTP verb, path, request media type and the form, query or path parameters. Every
 * response comes back as an untyped Map, and each method declares WebApplicationException, so
 * callers must read the result keys themselves.
 */
package com.zendeza.app.customer.api;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;

/**
 * The class-level path is prefixed to every method path, so cancelAppointment resolves to
 * /v1/appointment/cancel.json. Most methods take a token string naming the user session, sent as a
 * form field or a query parameter depending on the method.
 */
@Path("/v1")
public interface ZytClient
{
	/**
	 * The form-encoded body carries the two named fields, and appointmentId is written as decimal
	 * text (for example 42 becomes appointmentId=42).
	 */
	@POST
	@Path("/appointment/cancel.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map cancelAppointment(@FormParam("token") String token, @FormParam("appointmentId") long appointmentId)
			throws WebApplicationException;
	/**
	 * Undoes followDisease and uses the same field names, token and diseaseId, so both calls can
	 * be built from the same values.
	 */
	@POST
	@Path("/disease/cancelFollowDisease.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map cancelFollowDisease(@FormParam("token") String token, @FormParam("diseaseId") long diseaseId)
			throws WebApplicationException;
	/**
	 * The counterpart of followDoctor, with the same path prefix and field names.
	 */
	@POST
	@Path("/doctor/cancelFollowDoctor.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map cancelFollowDoctor(@FormParam("token") String token, @FormParam("doctorId") long doctorId)
			throws WebApplicationException;
	/**
	 * Pairs with followForumMessage; both identify the message by messageId.
	 */
	@POST
	@Path("/forum/cancelForumMessage.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map cancelForumMessage(@FormParam("token") String token, @FormParam("messageId") long messageId)
			throws WebApplicationException;
	/**
	 * Takes no token, so it can run before any login; type and version are sent as plain strings.
	 */
	@POST
	@Path("/software/checkVersion.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map checkVersion(@FormParam("type") String type, @FormParam("version") String version)
			throws WebApplicationException;
	/**
	 * The comment is sent as a JSON body built from the Map, while the token travels in the query
	 * string rather than inside that body.
	 */
	@POST
	@Path("/forum/createComment.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map createComment(@QueryParam("token") String token, @Context Map comment)
			throws WebApplicationException;
	/**
	 * Posts to the appointment area rather than the forum, but otherwise keeps the createComment
	 * shape: JSON body plus a token query parameter.
	 */
	@POST
	@Path("/appointment/createComment.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map createCommentAppointment(@QueryParam("token") String token, @Context Map comment)
			throws WebApplicationException;
	/**
	 * Keeps the same JSON body plus token query pattern as the other create calls.
	 */
	@POST
	@Path("/feedback/create.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map createFeedback(@QueryParam("token") String token, @Context Map feedback)
			throws WebApplicationException;
	/**
	 * Creates a forum message. Its removal counterpart is removeMessage, and its follow and
	 * unfollow counterparts are followForumMessage and cancelForumMessage.
	 */
	@POST
	@Path("/forum/createMessage.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map createMessage(@QueryParam("token") String token, @Context Map message)
			throws WebApplicationException;
	/**
	 * Form-encoded like the other follow and unfollow calls; diseaseId is the same identifier that
	 * getDisease accepts.
	 */
	@POST
	@Path("/disease/followDisease.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map followDisease(@FormParam("token") String token, @FormParam("diseaseId") long diseaseId)
			throws WebApplicationException;
	/**
	 * Adds a followed doctor for the token's user. myFollowDoctor lists the results, and
	 * cancelFollowDoctor removes one.
	 */
	@POST
	@Path("/doctor/followDoctor.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map followDoctor(@FormParam("token") String token, @FormParam("doctorId") long doctorId)
			throws WebApplicationException;
	@POST
	@Path("/forum/followForumMessage.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map followForumMessage(@FormParam("token") String token, @FormParam("messageId") long messageId)
			throws WebApplicationException;
	/**
	 * Unlike createComment, the path has no token template; the token is bound only through its
	 * query parameter, and the request details go in the JSON body.
	 */
	@POST
	@Path("/customer/forgetPassword.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map forgetPassword(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * A GET with no request media type declared. It names text/plain as the response type, yet the
	 * method still returns a Map.
	 */
	@GET
	@Path("/appointment/get.json")
	@Produces({"text/plain"})
	public Map getAppointment(@FormParam("token") String token, @FormParam("appointmentId") long appointmentId)
			throws WebApplicationException;
	/**
	 * Needs no token, so disease details can be read without a session.
	 */
	@GET
	@Path("/disease/getDisease.json")
	@Produces({"text/plain"})
	public Map getDisease(@FormParam("diseaseId") long diseaseId)
			throws WebApplicationException;
	/**
	 * Reads one doctor by id without a token.
	 */
	@GET
	@Path("/doctor/getDoctor.json")
	@Produces({"text/plain"})
	public Map getDoctor(@FormParam("doctorId") int doctorId)
			throws WebApplicationException;
	/**
	 * Has no parameters at all, so every call asks the same endpoint.
	 */
	@GET
	@Path("/service/getIdleAssistant.json")
	@Produces({"text/plain"})
	public Map getIdleAssistant()
			throws WebApplicationException;
	/**
	 * Fetches a single forum message by id without a token.
	 */
	@GET
	@Path("/forum/getMessage.json")
	@Produces({"text/plain"})
	public Map getMessage(@FormParam("messageId") int messageId)
			throws WebApplicationException;
	/**
	 * The Java parameter dates is bound to the wire name last_dates. groups and last_dates go as
	 * single strings, so the caller must pre-format any multi-value content.
	 */
	@GET
	@Path("/mc/getNewMessageCount.json")
	@Produces({"text/plain"})
	public Map getNewMessageCount(@FormParam("token") String token, @FormParam("groups") String groups, @FormParam("last_dates") String dates)
			throws WebApplicationException;
	/**
	 * Sends only the token field; the response Map holds whatever user data the service returns.
	 */
	@POST
	@Path("/customer/getUserInfo.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map getUserInfo(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * ids is one string rather than a list, so several identifiers must be joined by the caller
	 * before the call.
	 */
	@POST
	@Path("/im/getInfo.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map imGetInfo(@FormParam("ids") String ids, @FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * token is the only field declared in the form body.
	 */
	@POST
	@Path("/image/upload.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map imageUpload(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * Ties an inquiry history entry to a doctor for the token's user.
	 */
	@POST
	@Path("/inquiry/createHistory.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map inquiryCreateHistory(@FormParam("token") String token, @FormParam("doctorId") long doctorId)
			throws WebApplicationException;
	/**
	 * Paired with quitZone; both send token and zoneId as form fields.
	 */
	@POST
	@Path("/forum/joinZone.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map joinZone(@FormParam("token") String token, @FormParam("zoneId") long zoneId)
			throws WebApplicationException;
	/**
	 * Sends status, offset and pageSize as integers, so paging through appointments means
	 * repeating the call with a different offset.
	 */
	@GET
	@Path("/appointment/list.json")
	@Produces({"text/plain"})
	public Map listAppointment(@FormParam("token") String token, @FormParam("status") int status, @FormParam("offset") int offset, @FormParam("pageSize") int pageSize)
			throws WebApplicationException;
	/**
	 * Takes a parent id plus a length, so the department tree can be walked one level at a time.
	 */
	@GET
	@Path("/disease/listDepartment.json")
	@Produces({"text/plain"})
	public Map listDepartment(@FormParam("parentId") long parentId, @FormParam("length") int length)
			throws WebApplicationException;
	/**
	 * Lists the diseases under one department; departmentId comes from listDepartment results.
	 */
	@GET
	@Path("/disease/listDisease.json")
	@Produces({"text/plain"})
	public Map listDisease(@FormParam("departmentId") long departmentId, @FormParam("length") int length)
			throws WebApplicationException;
	/**
	 * length is the only input; no token is sent, so the result does not depend on the user.
	 */
	@GET
	@Path("/disease/listHotDisease.json")
	@Produces({"text/plain"})
	public Map listHotDisease(@FormParam("length") int length)
			throws WebApplicationException;
	/**
	 * Takes no arguments at all, unlike the other hot lists, which accept a length.
	 */
	@GET
	@Path("/doctor/listHotDoctor.json")
	@Produces({"text/plain"})
	public Map listHotDoctor()
			throws WebApplicationException;
	/**
	 * Anonymous like the other hot lists, with length as its only input.
	 */
	@GET
	@Path("/forum/listHotMessage.json")
	@Produces({"text/plain"})
	public Map listHotMessage(@FormParam("length") int length)
			throws WebApplicationException;
	/**
	 * Sends only length; no token is involved.
	 */
	@GET
	@Path("/forum/listHotZone.json")
	@Produces({"text/plain"})
	public Map listHotZone(@FormParam("length") int length)
			throws WebApplicationException;
	/**
	 * A POST with a form-encoded token, whereas the similar listMyZone reads with a GET.
	 */
	@POST
	@Path("/disease/listMyDisease.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map listMyDisease(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * Lists the zones tied to the token, which joinZone and quitZone change.
	 */
	@GET
	@Path("/forum/listMyZone.json")
	@Produces({"text/plain"})
	public Map listMyZone(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * Takes only a length and no token.
	 */
	@GET
	@Path("/forum/listRecentMessage.json")
	@Produces({"text/plain"})
	public Map listRecentMessage(@FormParam("length") int length)
			throws WebApplicationException;
	/**
	 * Sends serverName along with doctorId as a plain string.
	 */
	@GET
	@Path("/appointment/listSchedule.json")
	@Produces({"text/plain"})
	public Map listSchedule(@FormParam("doctorId") long doctorId, @FormParam("serverName") String serverName)
			throws WebApplicationException;
	/**
	 * Reads the trace entries of one appointment by form field; traceAppointment sends new trace
	 * data as JSON.
	 */
	@POST
	@Path("/appointment/listTrace.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map listTraceAppointment(@FormParam("token") String token, @FormParam("appointmentId") long appointmentId)
			throws WebApplicationException;
	/**
	 * Takes only the token; the assistant id needed later by releaseAssistant has to be read from
	 * this call's response Map.
	 */
	@GET
	@Path("/consult/lockAssistant.json")
	@Produces({"text/plain"})
	public Map lockAssistant(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * Sends the username and password as form fields.
	 */
	@POST
	@Path("/customer/login.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map login(@FormParam("username") String username, @FormParam("password") String password)
			throws WebApplicationException;
	/**
	 * The appointment details go as the JSON body; the token stays in the query string.
	 */
	@POST
	@Path("/appointment/make.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map makeAppointment(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * The medicine, record and symptom groups share one pattern: create and query post JSON with
	 * the token in the query, while remove posts form fields.
	 */
	@POST
	@Path("/medicine/create.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map medicineCreate(@QueryParam("token") String token, @Context Map vo)
			throws WebApplicationException;
	/**
	 * The query filter is the JSON Map; its keys are whatever the service expects.
	 */
	@POST
	@Path("/medicine/query.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map medicineQuery(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * ids is a single string, unlike removeComment and removeMessage, which send one long.
	 */
	@POST
	@Path("/medicine/remove.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map medicineRemove(@FormParam("token") String token, @FormParam("ids") String ids)
			throws WebApplicationException;
	/**
	 * Same shape as forgetPassword: a token query parameter plus a JSON body.
	 */
	@POST
	@Path("/customer/modifyPassword.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map modifyPassword(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Each of the three my* doctor lists takes only the token.
	 */
	@GET
	@Path("/doctor/myFollowDoctor.json")
	@Produces({"text/plain"})
	public Map myFollowDoctor(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * Lists inquiry doctors for the token; inquiryCreateHistory adds to the inquiry history.
	 */
	@GET
	@Path("/doctor/myInquiryDoctor.json")
	@Produces({"text/plain"})
	public Map myInquiryDoctor(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * Reads video doctors for the token's user.
	 */
	@GET
	@Path("/doctor/myVideoDoctor.json")
	@Produces({"text/plain"})
	public Map myVideoDoctor(@FormParam("token") String token)
			throws WebApplicationException;
	/**
	 * Marks one appointment as paid. refundAppointment uses the same two form fields.
	 */
	@POST
	@Path("/appointment/paid.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map paidAppointment(@FormParam("token") String token, @FormParam("appointmentId") long appointmentId)
			throws WebApplicationException;
	/**
	 * last_date is the wire name for the Java parameter date; the date text format is left to the
	 * caller.
	 */
	@GET
	@Path("/mc/queryAppointmentMessage.json")
	@Produces({"text/plain"})
	public Map queryAppointmentMessage(@FormParam("token") String token, @FormParam("last_date") String date)
			throws WebApplicationException;
	/**
	 * This and the next three query calls send no token, so they cover public listings driven only
	 * by the JSON filter.
	 */
	@POST
	@Path("/forum/queryComment.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map queryComment(@Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Posts a JSON filter Map and gets back the matching doctors.
	 */
	@POST
	@Path("/doctor/queryDoctor.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map queryDoctor(@Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Like queryDoctor, the filter Map is the whole request.
	 */
	@POST
	@Path("/doctor/queryInquiryDoctor.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map queryInquiryDoctor(@Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Forum message search with no user binding.
	 */
	@POST
	@Path("/forum/queryMessage.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map queryMessage(@Context Map requestVO)
			throws WebApplicationException;
	/**
	 * The my* forum queries add the token in the query string so the service can limit results to
	 * that user.
	 */
	@POST
	@Path("/forum/queryMyComment.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map queryMyComment(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Same shape as queryMyComment, but for messages.
	 */
	@POST
	@Path("/forum/queryMyMessage.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map queryMyMessage(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Mirrors queryAppointmentMessage for the system channel, with the same last_date binding.
	 */
	@GET
	@Path("/mc/querySystemMessage.json")
	@Produces({"text/plain"})
	public Map querySystemMessage(@FormParam("token") String token, @FormParam("last_date") String date)
			throws WebApplicationException;
	/**
	 * Zone search driven only by the JSON body.
	 */
	@POST
	@Path("/forum/queryZone.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map queryZone(@Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Reverses joinZone for the same zoneId.
	 */
	@POST
	@Path("/forum/quitZone.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map quitZone(@FormParam("token") String token, @FormParam("zoneId") long zoneId)
			throws WebApplicationException;
	/**
	 * Record create, query and update each post a JSON Map, with the token in the query string.
	 */
	@POST
	@Path("/record/create.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map recordCreate(@QueryParam("token") String token, @Context Map vo)
			throws WebApplicationException;
	/**
	 * Record lookup filtered by the JSON Map.
	 */
	@POST
	@Path("/record/query.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map recordQuery(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * ids is sent as one string, the same as medicineRemove and symptomRemove.
	 */
	@POST
	@Path("/record/remove.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map recordRemove(@FormParam("token") String token, @FormParam("ids") String ids)
			throws WebApplicationException;
	/**
	 * Update takes the same shapes as create: a token plus a JSON Map.
	 */
	@POST
	@Path("/record/update.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map recordUpdate(@QueryParam("token") String token, @Context Map vo)
			throws WebApplicationException;
	/**
	 * Reverses paidAppointment with the same appointmentId field.
	 */
	@POST
	@Path("/appointment/refund.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map refundAppointment(@FormParam("token") String token, @FormParam("appointmentId") long appointmentId)
			throws WebApplicationException;
	/**
	 * number is put into the path itself, so region("110000") requests
	 * /v1/region/listSub/110000.json.
	 */
	@GET
	@Path("/region/listSub/{number}.json")
	@Produces({"text/plain"})
	public Map region(@PathParam("number") String number)
			throws WebApplicationException;
	/**
	 * Sends no token, since registration comes before any session exists; the whole request is the
	 * JSON Map.
	 */
	@POST
	@Path("/customer/register.json")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map register(@Context Map requestVO)
			throws WebApplicationException;
	/**
	 * assistantId is sent as an int together with the token.
	 */
	@GET
	@Path("/consult/releaseAssistant.json")
	@Produces({"text/plain"})
	public Map releaseAssistant(@FormParam("token") String token, @FormParam("assistantId") int assistantId)
			throws WebApplicationException;
	/**
	 * Despite the plural name, ids is a single long here, so one call removes one identifier.
	 */
	@POST
	@Path("/forum/removeComment.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map removeComment(@FormParam("token") String token, @FormParam("ids") long ids)
			throws WebApplicationException;
	/**
	 * Same shape as removeComment: the token and one long id.
	 */
	@POST
	@Path("/forum/removeMessage.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map removeMessage(@FormParam("token") String token, @FormParam("ids") long ids)
			throws WebApplicationException;
	/**
	 * type picks the kind of code; username names the receiver. Neither needs a token.
	 */
	@POST
	@Path("/customer/sendVerifyCode.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map sendVerifyCode(@FormParam("type") String type, @FormParam("username") String username)
			throws WebApplicationException;
	/**
	 * length is a long here, while the other length parameters are ints.
	 */
	@GET
	@Path("/showPic/list.json")
	@Produces({"text/plain"})
	public Map showPicList(@FormParam("length") long length)
			throws WebApplicationException;
	/**
	 * Same create pattern as medicine and record.
	 */
	@POST
	@Path("/symptom/create.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map symptomCreate(@QueryParam("token") String token, @Context Map vo)
			throws WebApplicationException;
	/**
	 * Symptom lookup uses a JSON filter and the token in the query string.
	 */
	@POST
	@Path("/symptom/query.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map symptomQuery(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Removes symptoms by a single ids string.
	 */
	@POST
	@Path("/symptom/remove.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map symptomRemove(@FormParam("token") String token, @FormParam("ids") String ids)
			throws WebApplicationException;
	/**
	 * Sends trace data as JSON for the token's user; listTraceAppointment reads trace entries
	 * back.
	 */
	@POST
	@Path("/appointment/trace.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map traceAppointment(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Updates the customer profile from the JSON Map.
	 */
	@POST
	@Path("/customer/update.json?token={token}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Map update(@QueryParam("token") String token, @Context Map requestVO)
			throws WebApplicationException;
	/**
	 * Logs in with a mobile number and a code instead of a password; the code is presumably one
	 * sent earlier by sendVerifyCode.
	 */
	@POST
	@Path("/customer/vclogin.json")
	@Consumes({"application/x-www-form-urlencoded"})
	@Produces({"application/json"})
	public Map vclogin(@FormParam("code") String code, @FormParam("mobile") String mobile)
			throws WebApplicationException;
}
