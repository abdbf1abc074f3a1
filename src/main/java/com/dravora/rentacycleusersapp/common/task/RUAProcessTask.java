/*
 * Runs one server request off the main thread while a spinner the user cannot dismiss is shown,
 * then hands the result to a subclass. The constructor reads title and message from string
 * resources, and onPreExecute shows the dialog. doInBackground asks HttpConnectionManager for a
 * response parsed as resultClass. onPostExecute closes the dialog and calls onSuccess for a
 * non-null result or onFailure for null.
 */
package com.dravora.rentacycleusersapp.common.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravora.rentacycleusersapp.common.HttpConnectionManager;
import com.dravora.rentacycleusersapp.common.RUAConst;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Default class of asynchronous server transactions and requests.
 * 
 */
public abstract class RUAProcessTask<T> extends
		AsyncTask<ArrayList<NameValuePair>, Void, T> {

	private Context context;
	private ProgressDialog pdiag;
	private String title;
	private String message;
	private Class<T> resultClass;
	private RUAConst.RUA_SERVER_REQUEST requestType;

	/**
	 * iTitle and iContent are string resource ids read once here; setTitle and setMessage only
	 * affect the dialog if called before execute.
	 */
	public RUAProcessTask(Context context, Class<T> resultClass,
			int iTitle, int iContent, RUAConst.RUA_SERVER_REQUEST requestType) {
		this.context = context;
		this.resultClass = resultClass;
		this.title = context.getString(iTitle);
		this.message = context.getString(iContent);
		this.requestType = requestType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pdiag = new ProgressDialog(context);
		pdiag.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// An empty title or message is left off the dialog rather than shown blank.
		if (title != null && title.length() > 0) {
			pdiag.setTitle(title);
		}

		if (message != null && message.length() > 0) {
			pdiag.setMessage(message);
		}

		// The user cannot dismiss the spinner; it closes in onPostExecute, or onCancelled.
		pdiag.setCancelable(false);

		pdiag.show();
	}

	/**
	 * Only the first parameter list is sent, and with none passed the request goes out with null
	 * parameters; a task already cancelled skips the request and returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected T doInBackground(ArrayList<NameValuePair>... options) {
		T obj = null;
		if (!isCancelled()) {
			obj = HttpConnectionManager.getInstance().getServerXml(context,
					requestType, resultClass,
					(options.length > 0) ? options[0] : null);
		}

		return obj;
	}

	@Override
	protected void onPostExecute(T obj) {
		// Dismisses only a dialog that exists and is showing, then drops the reference so it is
		// not kept after the task ends.
		if (pdiag != null && pdiag.isShowing()) {
			pdiag.dismiss();
			pdiag = null;
		}

		// A null result is the only failure signal, and no error detail reaches onFailure.
		if (obj != null) {
			onSuccess(obj);
		} else {
			onFailure();
		}
	}

	/**
	 * A cancelled task skips onPostExecute, so it closes the spinner and reports a failure here.
	 */
	@Override
	protected void onCancelled() {
		onPostExecute(null);
	}

	/**
	 * Invoked when server transaction is success.
	 */
	protected abstract void onSuccess(T obj);

	/**
	 * Invoked when server transaction fails.
	 */
	protected abstract void onFailure();

	public Class<T> getResultClass() {
		return resultClass;
	}

	public void setResultClass(Class<T> resultClass) {
		this.resultClass = resultClass;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ProgressDialog getPdiag() {
		return pdiag;
	}

	public void setPdiag(ProgressDialog pdiag) {
		this.pdiag = pdiag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public RUAConst.RUA_SERVER_REQUEST getRequestType() {
		return requestType;
	}

	public void setRequestType(RUAConst.RUA_SERVER_REQUEST requestType) {
		this.requestType = requestType;
	}

}
