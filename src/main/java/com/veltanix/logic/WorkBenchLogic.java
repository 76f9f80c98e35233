/*
 * Wraps the reading-room console's server calls as static methods that return the raw response
 * body as a String. Each method builds either a URL path from formatted segments for
 * HttpConnect.doGet, a parameter map for HttpUtils.request, or a file list for
 * WorkbenchUtiles.submitImageText. Most calls read the manager id, manager key and library id from
 * the shared static mApp, so that application object must already hold a logged-in manager's
 * values before they run. The exceptions are the two login calls, the reader picture calls, the
 * book-type, book-list and book-detail lookups, and the nearby-library lookup. testLoginWorkBench
 * is the only method that parses a response; every other method leaves parsing and error handling
 * to its caller.
 */
package com.veltanix.logic;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.entity.BookInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

/**
 * 功能描述：工作台相关接口
 */
public class WorkBenchLogic {
    /**
     * Shared by every method that builds a manager-scoped path or parameter map. It is first taken
     * from BaseApp.getInstance() and cast, so that instance must be a TomatoApplication or class
     * loading fails with a ClassCastException.
     */
    public static TomatoApplication mApp = (TomatoApplication) BaseApp.getInstance();
    /**
     * Used as the PageSize value, or as a path segment, in every paged request here, so changing
     * it changes page length for all of them at once.
     */
    public static final int PAGE_SIZE = 20;   //每页请求20条数据

    public static HttpPost post;
    /**
     * Replaces mApp with the activity's own Application object; since mApp is static, the change
     * affects every later call from any caller.
     */
    public static void instance(Activity activity) {
        mApp = (TomatoApplication) activity.getApplication();
    }

    /**
     * Title: testLoginWorkBench
     * Description:
     * 登录工作台    根据传入的参数，调用专属登陆接口
     *
     * @return
     */
    public static String testLoginWorkBench(String mName, String mPwd) {
        // The empty initial value is what the method returns when a Throwable that is not an
        // Exception reaches the second catch, because that branch assigns nothing.
        String resultStr = "";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("UserName", mName);
        params.put("Password", mPwd);
        // Sent as a fixed literal on every login; its meaning is decided by the server.
        params.put("TermOfValIdity", "2160");
        try {
            String response = HttpUtils.request(
                    "https://api.readingroom.example" + "/InLibraryConsole/Manager/ManagerLogInCheck",
                    params
            );
            JSONObject jsonObj = JSON.parseObject(response);
            // Only result code 200 yields the fixed success text; any other code returns the
            // server's sResultMsgCN message unchanged, which may be null if that key is absent.
            if (jsonObj.getIntValue("iResultCode") == 200) {  //200是登陆成功消息
                resultStr = "登录成功";
            } else {
                resultStr = jsonObj.getString("sResultMsgCN");
            }
        } catch (Exception e) {
            // Any Exception from the request, from parsing, or from reading a null parsed object
            // ends here, so callers see one fixed failure message rather than an exception.
            resultStr = "获取数据失败";
        } catch (Throwable e) {
        }

        return resultStr;
    }

    /**
     * Sends the same three login parameters as testLoginWorkBench but returns the unparsed body
     * and has no try block, so the caller must read iResultCode itself and handle any runtime
     * exception.
     */
    public static String loginWorkBench(String mName, String mPwd) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("UserName", mName);
        params.put("Password", mPwd);
        params.put("TermOfValIdity", "2160");

        String response = HttpUtils.request("https://api.readingroom.example"
                + "/InLibraryConsole/Manager/ManagerLogInCheck", params);

        return response;
    }

    /**
     * Title: returnBook
     * Description:  图书归还扫描ISBN码还书
     *
     * @return
     */
    public static String returnBook(String BookCodes) {

        // The %d conversions require getManagerId() and getInLibraryId() to return integral types,
        // or String.format throws IllegalFormatConversionException. BookCodes is placed into the
        // path as is, so it must not contain a slash or other characters that change the path.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/InLibraryConsole/Order/GetBookInfo/%d/%s/%d/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                BookCodes
        ));
        return response;
    }

    /**
     * Title: borrowBook
     * Description:  图书借出扫描ISBN码借书
     *
     * @return
     */
    public static String borrowBook(String BookCodes) {
        // Same path layout as returnBook (manager id, key, library id, codes) against a different
        // endpoint, with the same %d type requirement.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/InLibraryConsole/Order/GetOrderInfo/%d/%s/%d/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                BookCodes
        ));
        return response;
    }

    /**
     * Title: companyReturnBook
     * Description:  企业化还书   获取书籍信息
     *
     * @return
     */
    public static String companyReturnBook(String BookCodes) {
        // Fetches book information for the return flow in the same four-segment layout; the
        // confirm step is companyConfirmReturnBook.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/QiYe/Borrow/GetReturnBookInfo/%d/%s/%d/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                BookCodes
        ));
        return response;
    }

    /**
     * Title: companyConfirmReturnBook
     * Description:  企业化还书   确定接口
     *
     * @return
     */
    public static String companyConfirmReturnBook(String BookCodes, String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("BookCodes", BookCodes);
        // The id goes into the last path segment, while the book codes travel in the parameter
        // map, so the codes may contain characters that would break a path.
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/QiYe/Borrow/ConfirmReturnBook/%d/%s/%d/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                id
        ), params);
        return response;
    }

    /**
     * Title: checkIdGoToBorrow
     * Description:  企业化借书   确定图书馆借书编号切换借书用户
     *
     * @return
     */
    public static String checkIdGoToBorrow(String id) {
        // Looks up the borrowing user by id before books are added; companyBorrowBook and
        // companyConfirmBorrowBook follow in that flow.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/QiYe/Borrow/GetUserInfo/%d/%s/%d/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                id
        ));
        return response;
    }

    /**
     * Title: companyBorrowBook
     * Description:  企业化借书   借书
     *
     * @return
     */
    public static String companyBorrowBook(String BookCodes) {
        // Returns one scanned book's information; the caller collects the results as BookInfo
        // items for companyConfirmBorrowBook.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/QiYe/Borrow/GetBookInfo/%d/%s/%d/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                BookCodes
        ));
        return response;
    }

    /**
     * Title: companyConfirmBorrowBook
     * Description:  企业化借书   确定借书
     *
     * @return
     */
    public static String companyConfirmBorrowBook(List<BookInfo> info, String id) {
        // Joins the book codes with "|" and posts them with the user id in the path; a null list
        // throws NullPointerException.
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuilder BookCodes = new StringBuilder();
        // Only the last element gets no trailing separator: codes A, B and C give "A|B|C", one
        // code gives just that code, and an empty list gives an empty string.
        for (int i = 0; i < info.size(); i++) {
            if (i == info.size() - 1) {
                BookCodes.append(info.get(i).getBookCode());
            } else {
                BookCodes.append(info.get(i).getBookCode() + "|");
            }
        }
        // The joined codes are sent in the map rather than the path, which keeps the "|"
        // separators out of the URL.
        params.put("BookCodes", BookCodes.toString());
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/QiYe/Borrow/ConfirmBorrow/%d/%s/%d/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                id
        ), params);
        return response;
    }


    /**
     * Title: checkUnReadMessage
     * Description:  检查有无新消息
     *
     * @return
     */
    public static String checkUnReadMessage() {
        // The path ends with a slash after the library id, and the same %d type requirement
        // applies as in the other formatted paths.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/InLibraryConsole/ConsoleMessage/GetUnReadMessageCount/%d/%s/%d/",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ));
        return response;
    }

    /**
     * Title: updateMainPageInfo
     * Description:  更新工作台首页信息
     *
     * @return
     */
    public static String updateMainPageInfo() {
        // Requests the same endpoint and path as updatePubliWorkbenchInfo; getLibraryInfoDetail
        // uses it too but with %s conversions, which accept any type.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/InLibraryConsole/InLibraryInfo/GetInLibraryInfo/%d/%s/%d/",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ));
        return response;
    }

    /**
     * Title: 获取企业推荐图书列表
     * Description:  根据企业Id获取该图书馆推荐图书列表
     *
     * @return JSONString
     */
    public static String getRecommendBookList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The library id is converted to a String for the map, because HttpUtils.request takes
        // String values only.
        params.put("InLibraryId", String.valueOf(mApp.getInLibraryId()));

        // Only the library id is sent here, with no manager id or key.
        String response = HttpUtils.request("https://api.readingroom.example"
                + "/QiYe/QiYeInLibrary/QiYeBook/", params);

        return response;
    }

    /**
     * Title: 图书分组列表
     * Description:  获得指定分组下的图书列表
     *
     * @return JSONString
     */
    public static String getRecommendBookGroupList(String BookClassId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("InLibraryId", String.valueOf(mApp.getInLibraryId()));
        params.put("BookClassId", BookClassId);
        // Adds BookClassId to the same library-id map to narrow the list to one group.
        String response = HttpUtils.request("https://api.readingroom.example"
                + "/QiYe/QiYeInLibrary/QiYeBookByBookClassId/", params);
        return response;
    }

    /**
     * Title: 获取企业推荐图书详情
     * Description:  获取企业推荐图书详情
     *
     * @return JSONString
     */
    public static String getRecommendBookDeatil(String RecommendId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("InLibraryId", String.valueOf(mApp.getInLibraryId()));
        params.put("RecommendId", RecommendId);
        // RecommendId picks the single recommended book whose details are returned.
        String response = HttpUtils.request("https://api.readingroom.example"
                + "/QiYe/QiYeInLibrary/BookInfoById/", params);
        return response;
    }

    /**
     * Title: 获取企业推荐活动
     * Description:  获取企业推荐活动
     *
     * @return JSONString
     */
    public static String getCompanyActivity(int PageIndex) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("InLibraryId", String.valueOf(mApp.getInLibraryId()));
        // Page index plus the fixed PAGE_SIZE define the slice: index 2 with size 20 asks for the
        // second page of twenty.
        params.put("PageIndex", String.valueOf(PageIndex));
        params.put("PageSize", String.valueOf(PAGE_SIZE));
        String response = HttpUtils.request("https://api.readingroom.example"
                + "/QiYe/QiYeActicityInfo/", params);
        return response;
    }

    /**
     * Title: 获取企业书籍类型
     * Description:  获取企业书籍类型
     *
     * @return JSONString
     */
    public static String getCompanyBooksType(int InLibraryId) {
        // Takes the library id as an argument instead of reading mApp, so it can query any
        // library; the three trailing zero segments are fixed literals.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/Library/LibraryBookClass/%d/0/0/0",
                InLibraryId
        ));
        return response;
    }

    /**
     * Title: 获取企业书籍列表
     * Description:  获取企业书籍列表
     *
     * @return JSONString
     */
    public static String getCompanyBooks(int InLibraryId, int count, String bookClass, String Keyword, int PageIndex) {
        // Segments, in order: library id, count, book class, keyword, page index, PAGE_SIZE.
        // Uri.encode percent-encodes the keyword so spaces or slashes stay inside one segment;
        // bookClass is inserted as is.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/QiYe/Book/LibraryBooksList/%s/%s/%s/%s/%s/%s",
                InLibraryId,
                count,
                bookClass,
                Uri.encode(Keyword),
                PageIndex,
                PAGE_SIZE
        ));
        return response;
    }

    /**
     * Title: 获取单本书籍详情
     * Description:  获取单本书籍详情
     *
     * @return JSONString
     */
    public static String getBookDetail(int bookId) {
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/Search/GetBookInfoByBookId/%s",
                bookId
        ));
        return response;
    }

    /**
     * Title: 获取企业书籍借阅记录
     * Description:  获取企业书籍借阅记录
     *
     * @return JSONString
     */
    public static String getBookRecords(int PageIndex, String Keyword) {
        // Keyword is the last segment and is not encoded, so it must be path-safe; page index and
        // PAGE_SIZE precede it.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/QiYe/Borrrow/GetQiYeBorrowLog/%s/%s/%s/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                PageIndex,
                PAGE_SIZE,
                Keyword
        ));
        return response;
    }

    /**
     * Title: 获取企业书籍借阅详情
     * Description:  获取企业书籍借阅详情
     *
     * @return JSONString
     */
    public static String getBookRecordsDetail(String CardId, int pageIndex) {
        // CardId takes the third segment, where most other paths place the library id, so the log
        // is scoped to one card.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/QiYe/Borrrow/GetUserBorrowLog/%s/%s/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                CardId,
                pageIndex,
                PAGE_SIZE
        ));
        return response;
    }

    /**
     * Title: 图书馆信息维护   获取数据
     *
     * @return JSONString
     */
    public static String getLibraryInfoDetail() {
        // Same endpoint as updateMainPageInfo; the %s conversions here accept the ids whatever
        // their numeric type.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/InLibraryConsole/InLibraryInfo/GetInLibraryInfo/%s/%s/%s/",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ));
        return response;
    }

    /**
     * Title: 上传企业Log图
     * Description:  上传企业Log图
     *
     * @return JSONString
     */
    public static String uploadLogo(String imagePath) {
        List<String> fileurl = new ArrayList<String>();
        fileurl.add(imagePath);
        // Sends a one-element list holding the image path and passes null for both trailing
        // arguments of this four-argument overload of submitImageText.
        String response3 = WorkbenchUtiles.submitImageText(
                "https://api.readingroom.example" + String.format("/InLibraryConsole/InLibraryInfo/SetInLibraryLogo/%s/%s/%s",
                        mApp.getManagerId(),
                        mApp.getManagerKey(),
                        mApp.getInLibraryId()
                ), fileurl, null, null);

        return response3;
    }

    /**
     * Title: 获取企业首页列表
     * Description:  获取企业首页列表
     *
     * @return JSONString
     */
    public static String getCompanyMainPageInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("InLibraryId", String.valueOf(mApp.getInLibraryId()));
        // Posts only the library id; like the other recommendation calls it sends no manager key.
        String response = HttpUtils.request("https://api.readingroom.example"
                + "/QiYe/QiYeInLibrary/IndexPage/", params);
        return response;
    }

    /**
     * Title: 修改营业时间
     * Description:  修改营业时间
     *
     * @return JSONString
     */
    public static String changeOpenintTimeRequest(String time) {
        HashMap<String, String> params = new HashMap<String, String>();
        // This endpoint updates one setting per call, chosen by SetName;
        // changeDeliversAddressRequest sends a different SetName to the same path.
        params.put("SetName", "InLibraryOpenTime");
        params.put("SetValue", time);
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/InLibraryConsole/InLibraryInfo/SetInLibraryDetail/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ), params);
        return response;
    }

    /**
     * Title: 修改送书地址
     * Description:  修改送书地址
     *
     * @return JSONString
     */
    public static String changeDeliversAddressRequest(String address, String AreaId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SetName", "InLibraryAddress");
        params.put("SetValue", address);
        // TextUtils.isEmpty is true for both null and "", so AreaId is sent only when it has
        // content and otherwise the server receives just the address.
        if (!TextUtils.isEmpty(AreaId)) {
            params.put("AreaId", AreaId);
        }
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/InLibraryConsole/InLibraryInfo/SetInLibraryDetail/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ), params);
        return response;
    }

    /**
     * Title: 还书申请扫码受理
     * Description:  还书申请扫码受理
     *
     * @return JSONString
     */
    public static String returnBookScanQRCode(String BookReturnApplyId) {
        // Accepts a return application by its id, which the caller reads from a scanned code;
        // returnBookConfirmation completes the same application afterwards.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/BookReturn/Accepted/BookReturnApplyAccepted/%s/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId(),
                BookReturnApplyId
        ));
        return response;
    }

    /**
     * Title: 还书扫码核对接口
     * Description:  还书扫码核对接口
     *
     * @return JSONString
     */
    public static String returnBookConfirmation(String BookReturnApplyId, String BookInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Unlike most calls here, the credentials travel in the parameter map rather than the
        // path, under the key LibraryId instead of InLibraryId.
        params.put("ManagerId", String.valueOf(mApp.getManagerId()));
        params.put("ManagerKey", mApp.getManagerKey());
        params.put("LibraryId", String.valueOf(mApp.getInLibraryId()));
        params.put("BookReturnApplyId", BookReturnApplyId);
        params.put("BookInfo", BookInfo);
        String response = HttpUtils.request("https://api.readingroom.example"
                + "/BookReturn/Submit/BookReturnApplyConfirm", params);
        return response;
    }

    /**
     * Title: 更新公共工作台首页信息
     *
     * @return JSONString
     */
    public static String updatePubliWorkbenchInfo() {
        // Same request as updateMainPageInfo, so both return the same data for the same mApp
        // values.
        String response = HttpConnect.doGet("https://api.readingroom.example"
                + String.format("/InLibraryConsole/InLibraryInfo/GetInLibraryInfo/%d/%s/%d/",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ));
        return response;
    }

    /**
     * Title: 上传橱窗图片
     *
     * @return JSONString
     */
    public static String uploadWindowPicture(String path, String titleName) {
        List<String> list = new ArrayList<String>();
        list.add(path);
        HashMap<String, String> map = new HashMap<String, String>();
        // The title goes in the text map next to the single image path; this three-argument
        // overload has no fourth argument.
        map.put("ImageTitle", titleName);
        String response = WorkbenchUtiles.submitImageText("https://api.readingroom.example"
                + String.format("/InLibraryConsole/Showcase/UploadWindow/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ), list, map);
        return response;
    }

    /**
     * Title: 上传读者橱窗图片
     *
     * @return JSONString
     */
    public static String uploadReaderWindowPicture(String cardid, String userkey, String libraryid, String path, String titleName) {
        List<String> list = new ArrayList<String>();
        list.add(path);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ImageTitle", titleName);
        // Reader credentials come from the caller rather than mApp, so this works for any card
        // holder the caller names.
        String response = WorkbenchUtiles.submitImageText("https://api.readingroom.example"
                + String.format("/ReaderUploadImg/UploadImg/%s/%s/%s"
                , cardid, userkey, libraryid
        ), list, map);
        return response;
    }

    /**
     * Title: 删除已经上传的图片
     *
     * @return JSONString
     */
    public static String deleteHaveUploadWindowPicture(String pathID) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DeleteImageIds", pathID);
        // Posts to the same path as uploadWindowPicture; only the DeleteImageIds key in the body
        // makes this a deletion.
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/InLibraryConsole/Showcase/UploadWindow/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ), params);
        return response;
    }

    /**
     * Title: 删除已经上传的读者图片
     *
     * @return JSONString
     */
    public static String deleteHaveUploadReaderWindowPicture(String cardid, String userkey, String libraryid, String pathID) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DeleteImageIds", pathID);
        // Mirrors deleteHaveUploadWindowPicture but uses caller-supplied reader credentials in the
        // path.
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/ReaderUploadImg/DeleteImages/%s/%s/%s"
                , cardid, userkey, libraryid
        ), params);
        return response;
    }

    /**
     * Title: 上传结束
     *
     * @return JSONString
     */
    public static String sendUploadReaderWindowPictureOK(String cardid, String userkey, String libraryid, String count) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ImageCount", count);
        // Posts to the same path as deleteHaveUploadReaderWindowPicture; the body carries
        // ImageCount instead of DeleteImageIds.
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/ReaderUploadImg/DeleteImages/%s/%s/%s"
                , cardid, userkey, libraryid
        ), params);

        return response;
    }


    /**
     * Title: 创建企业之声标题（创意改变世界标题）
     *
     * @return JSONString
     */
    public static String uploadCreateVocalism(String path, String VoiceTitle, String VoiceContent, String VoiceId) {
        List<String> list = new ArrayList<String>();
        list.add(path);

        // The map stays null unless a rule below fills it, so an upload with no text sends the
        // image alone.
        HashMap<String, String> map = null;
        if (!TextUtils.isEmpty(VoiceTitle) && !TextUtils.isEmpty(VoiceContent)) {
            map = new HashMap<String, String>();
            map.put("VoiceTitle", VoiceTitle);
            map.put("VoiceContent", VoiceContent);
        }

        // A non-empty VoiceId replaces any map built above: with title "T", content "C" and id
        // "7", only VoiceId=7 is sent and the title and content are dropped.
        if (!TextUtils.isEmpty(VoiceId)) {
            map = new HashMap<String, String>();
            map.put("VoiceId", VoiceId);
        }
        String response = WorkbenchUtiles.submitImageText("https://api.readingroom.example"
                + String.format("/InLibraryConsole/Voice/UploadVoice/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ), list, map);
        return response;
    }

    /**
     * Title: 删除已经上传的标题
     *
     * @return JSONString
     */
    public static String deleteHaveUploadVocalism(String ID) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DeleteVoiceId", ID);
        // Same UploadVoice path as uploadCreateVocalism; the DeleteVoiceId key alone marks the
        // request as a deletion.
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/InLibraryConsole/Voice/UploadVoice/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ), params);
        return response;
    }

    /**
     * Title: 删除创意改变世界上传过的标题ID
     *
     * @return JSONString
     */
    public static String deleteVocalism(String ID) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("OldVoiceId", ID);
        // Same path again, told apart from deleteHaveUploadVocalism only by the OldVoiceId key.
        String response = HttpUtils.request("https://api.readingroom.example"
                + String.format("/InLibraryConsole/Voice/UploadVoice/%s/%s/%s",
                mApp.getManagerId(),
                mApp.getManagerKey(),
                mApp.getInLibraryId()
        ), params);
        return response;
    }


    /**
     * Title: 获取周边图书馆
     *
     * @return JSONString
     */
    public static String getAroundLibrary() {
        // Every value is a fixed literal and mApp is not read, so each call sends the identical
        // query no matter who is logged in.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AreaId", "233");
        params.put("UserPosition", "22.557252,113.988168");
        params.put("Distance", "5000");
        params.put("PageIndex", "1");
        params.put("PageSize", "20");

        String response = HttpUtils.request("https://api.readingroom.example"
                + "/MostLove/MostLibraryInfo/1", params);
        return response;
    }

}
