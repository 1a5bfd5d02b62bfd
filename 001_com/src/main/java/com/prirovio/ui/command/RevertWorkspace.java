/*
 * Resets the current user's saved settings after the user confirms an OK/Cancel dialog, then
 * restarts the workbench. On OK it deletes the saved-login file and removes the user's subkey
 * under a key in HKEY_CURRENT_USER. It then writes the user's profile folder path into
 * revert.properties, beside the saved-login file. getProfileDir and getSaveConfigPath build these
 * paths from APPDATA on Windows or HOME elsewhere. Registry and file errors are printed and do not
 * stop the restart.
 */
package com.prirovio.ui.command;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.aptana.core.util.PlatformUtil;
import com.aptana.ui.util.UIUtils;
import com.prirovio.core.auth.UserAuth;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class RevertWorkspace extends AbstractHandler implements IHandler
{
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		
		// Only the return code is read; the toggle's state is ignored.
		MessageDialogWithToggle dlg=MessageDialogWithToggle.openOkCancelConfirm(UIUtils.getActiveShell(),
				IDEWorkbenchMessages.PromptOnExitDialog_shellTitle,
				"还原配置会将HBuilder的所有配置还原到初始状态，并需要重新启动HBuilder,请确认！", "不再提示", false, 
				null,
				 null);
		int returnValue = dlg.getReturnCode();
		// Cancel or closing the dialog changes nothing.
		if(returnValue==IDialogConstants.OK_ID){
			String hbprofiledir=getProfileDir();
			String userprofiles=hbprofiledir+"/userprofiles";
			String userdir=getSaveConfigPath();
			File saveauth=new File(userdir);
			// delete returns false when the file is absent, and that result is ignored, so a
			// missing file is not an error.
			saveauth.delete();
			
			
			String reg_path="Software\\HBuilder";
			try
			{
				Regor regor=new Regor();
				// Errors opening the key or deleting the user's subkey are printed, and the reset
				// continues.
				Key key=regor.openKey(Regor.HKEY_CURRENT_USER, reg_path, 131078);
				regor.delKey(key,UserAuth.getUsername());
			}
			catch (RegistryErrorException e1)
			{
				e1.printStackTrace();
			}
			
			
			String filePath=userprofiles+"/"+UserAuth.getUsername();
			// The two replaces turn every separator into a doubled backslash, e.g. "a\b/c" becomes
			// "a/b/c" and then "a\\b\\c".
			filePath = filePath.replace("\\", "/");  
			filePath = filePath.replace("/", "\\\\");
			File revertFile = new File(saveauth.getParent()+"/revert.properties");  
			//如果文件存在，删除它，否则无法创建  
			if(revertFile.exists())  
			{  
			     revertFile.delete();  
			}  
			//创建文件  
			try{  
				revertFile.getParentFile().mkdirs();
				revertFile.createNewFile();  
				// The file was just recreated, so it holds only this path, in GBK, with no key and
				// no line break.
				FileWriterWithEncoding out=new  
				FileWriterWithEncoding(revertFile,"gbk",true);  
				out.write(filePath);
			  //将数据写入文件  
			  out.flush();  
			  //关闭文件流  
			  out.close();  
			  
			}catch(IOException e) {  
			  e.printStackTrace();  
			  
			}  
			
	
			// The restart runs even if writing revert.properties failed.
			Workbench.getInstance().restart();
			
		}
		

		return null;
	}

	/**
	 * Returns the per-user profile folder that execute and getSaveConfigPath build on. An unset
	 * variable comes back as null, and concatenation turns it into the text "null".
	 */
	public static String getProfileDir(){
		String hbprofiledir="";
		if(PlatformUtil.isWindows()){
			hbprofiledir=System.getenv().get("APPDATA")+"/HBuilder";
		}else{
			hbprofiledir=System.getenv().get("HOME")+"/HBuilder";
		}
		return hbprofiledir;
	}

	/** The saved login, which UserAuthService writes. */
	public static String getSaveConfigPath(){
		return getProfileDir()+"/HBuilder User/Save.config";
	}

}
