/*
 * Shows a password keyboard inside an AlertDialog and hands the result, encrypted by a native
 * library, to a listener. The constructor loads the library through InitKeyboard, wires a
 * KeyboardCallback into the layout from Digest.getInstance(), and creates the dialog only if
 * loading succeeded. Typed entries collect in digits. Showing rebuilds the layout for the current
 * orientation and restores the filled indicators. Dismissal passes the listener an empty string or
 * the encrypted password, plus the entry count and a cancel type, so setOnPwdKeyboardListener must
 * be called before any dismissal.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.Digest;

import java.util.Vector;

/**
 * 密码键盘的实现
 *
 */
public class PPKeyboard 
{
	byte[] pwdBuffer;
	private Activity activity;
    // 保存输入的字符
    Vector digits ;
	InitKeyboard initializer;
	// 图形化键盘
	Digest layoutBuilder;
	// 密码键盘Alertdialog
    private AlertDialog dialog ;
    // 密码键盘的密码长度
    int passwordLength = 5;
    // 密码键盘结果监听器
    IPwdKeyboard listener = null;

	/**
	 * 构造函数
	 * @param context
	 */
	public PPKeyboard (Activity context)
	{
		// Order matters: initialize sets activity only when the library loads, and createDialog
		// checks activity, so it must run after initialize.
		initialize(context);
		setupLayout(context);
		createDialog();
	}
 
	private void initialize(Activity context) 
	{
	    initializer = new InitKeyboard();
	    
        // The library path points into this package's private files directory.
        final String libPath = "/data/data/" + context.getPackageName() + "/files/libpp_encrypt.so";
        final int ret = initializer.loadLibrary(libPath, context);
        // Any nonzero result counts as failure. activity, digits and pwdBuffer then stay null, so
        // no dialog is created and pwdKeyboardShow throws.
        if (ret != 0)
        {
            Toast.makeText(context, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG).show();
        }
        else
        {
            // The library is initialized only after a successful load.
            InitKeyboard.initLibrary(context, libPath);
            activity =context;
            // 保存密码键盘输入的数据
            digits = new Vector();
            // 保存密码
            pwdBuffer=new byte[6];
        }
	}
	
	private void setupLayout(Activity context)
	{
	    layoutBuilder = Digest.getInstance();
		// The callback is wired even when initialization failed; only dialog creation is skipped.
		layoutBuilder.setCallback(new KeyboardCallback(this));
	}
	
	private void createDialog() 
	{
		// 初始化失败时不创建dialog
		if (activity == null)
		{
			return;
		}
		dialog = new AlertDialog.Builder(activity).create();
		// Touching outside cannot close the dialog, so every close goes through the dialog's
		// listeners or this class.
		dialog.setCanceledOnTouchOutside(false);
		// dialog消失监听器
        dialog.setOnDismissListener(new DismissListener(this));
        // dialog显示监听器
        dialog.setOnShowListener(new ShowListener(this));
        // dialog按键监听器
        dialog.setOnKeyListener(new KeyListener(this));
	}
	
	// 拼接已输入的密码字节
    final byte[] getPassword() 
    {
        // Each entry in digits is a byte array copied in starting at index i. With one-byte
        // entries, three key presses give a three-byte array in input order.
        int size = digits.size();
        byte[] pwd = new byte[size];
        for (int i = 0; i < size; ++i)
        {
          System.arraycopy(digits.get(i), 0, pwd, i, ((byte [])digits.get(i)).length);
        }
       return pwd;
    }
	
	/**
	 * 获取加密后的数据
	 */
	public String getCreditInfoEncrypt(String data) 
	{
	   // getBytes uses the platform default charset before the bytes go to the native encrypt.
	   return initializer.encrypt(data.getBytes());
	}
	
	
	// 密码键盘显示时将其关闭
    private void dismissIfShowing(int cancelType) 
    {
        if (dialog != null && dialog.isShowing())
        {
            dismissKeyboard(cancelType);
        }
    }
    
    // 通知监听器并关闭密码键盘
    private void dismissKeyboard(int cancelType) 
    {
        // Only six or more entries are encrypted. With 4 entries the listener gets ("", 4,
        // cancelType).
        if (digits.size() < 6)
        {
            listener.onDismiss("", digits.size(), cancelType);
        }
        else
        {
            listener.onDismiss(this.initializer.encryptPassword(getPassword()), digits.size(), cancelType);
        }
        // The listener is told the result before the dialog closes.
        dialog.dismiss();
    }
   
    // 返回密码键盘是否处于显示状态
    public boolean isPwdKeyboardShowing() 
    {
        // The dialog is null when library loading failed.
        if (dialog == null)
        {
            return false;
        }
        return dialog.isShowing();
    }
	
	/**
	 * 强制取消密码键盘
	 */
    public void pwdKeyboardDismiss()
    {
        if (dialog != null && dialog.isShowing())
        {
            // Forced dismissal uses cancel type 4, the same value pwdKeyboardShow uses.
            dismissKeyboard(4);
        }
    }

	// 显示密码键盘的dialog
	public void pwdKeyboardShow() throws PwdKeyboardException 
	{
        if (dialog == null)
        {
            throw new PwdKeyboardException("PPKeyboard is not initialized");
        }
        // A dialog that is already showing is closed first, so the listener hears about the
        // current entries before the re-show.
        dismissIfShowing(4);
		Configuration config = activity.getResources().getConfiguration();
		boolean isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
	    // The layout is rebuilt on every show so it matches the current orientation. A null layout
	    // is treated like failed initialization.
	    LinearLayout v = layoutBuilder.createLayout(activity, isLandscape);
	    if (v == null)
	    {
	        throw new PwdKeyboardException("PPKeyboard is not initialized");
	    }
	    // show() comes before setContentView because AlertDialog installs its own layout when
	    // first shown. Setting the view afterwards replaces it.
	    dialog.show();
	    dialog.setContentView(v);
	    
        // 已输入的位显示为输入状态
        for (int i = 0; i < digits.size(); ++i)
        {
            // Entries kept from an earlier show reappear as filled positions.
            layoutBuilder.digitViews[i].setImageDrawable(layoutBuilder.getInputDrawable());
        }
	    // 密码未满6位时处于disabled状态
	    if (digits.size() < 6)
	    {
            // The done button stays disabled until six entries exist.
            layoutBuilder.doneButton.setEnabled(false);
	    }
	 }

	// 密码键盘结果监听类
	public void setOnPwdKeyboardListener(IPwdKeyboard pwdListener) 
	{
        this.listener = pwdListener;
    }
}
