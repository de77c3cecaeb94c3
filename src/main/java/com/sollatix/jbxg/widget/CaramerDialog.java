/*
 * Builds a cancellable dialog with two buttons, one for choosing a picture and one for taking one.
 * Callers set listeners on the Builder and then call create. create inflates the layout, wires
 * only the buttons that have a listener, and returns the dialog without showing it.
 */
package com.sollatix.jbxg.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollatix.jbxg.R;

public class CaramerDialog extends Dialog{

	public CaramerDialog(Context context) {
		super(context);
	}

	public CaramerDialog(Context context, int theme) {
		super(context, theme);
	}

	 /**
	  * Collects the two optional listeners; each setter returns the builder so calls can be
	  * chained before create.
	  */
	 public static class Builder 
	    {
	        private Context context;
	        private DialogInterface.OnClickListener selectPic;
	        private DialogInterface.OnClickListener takePic;
	        public Builder(Context context) 
	        {
	            this.context = context;
	        }
	 
	        public Builder setSelectPicButton(DialogInterface.OnClickListener selectPic)
	        {
	            this.selectPic = selectPic;
	            return this;
	        }
	        public Builder setTakePicButton(DialogInterface.OnClickListener takePic)
	        {
	            this.takePic = takePic;
	            return this;
	        }
	 
	        /**
	         * A button whose listener is still null when create runs gets no click handler and
	         * does nothing when tapped.
	         */
	        public CaramerDialog create() 
	        {
	            LayoutInflater inflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // instantiate the dialog with the custom Theme
	            final CaramerDialog dialog = new CaramerDialog(context, R.style.Dialog);
	            View layout = inflater.inflate(R.layout.caramer_dialog, null);
	            dialog.addContentView(layout, new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT, 
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	            //相册
	            if (selectPic != null) 
	            {
	                ((Button) layout.findViewById(R.id.selectPic)).setOnClickListener(new View.OnClickListener() 
	                {
	                    @Override
	                    public void onClick(View v) 
	                    {
	                    	// The selectPic button reports BUTTON_POSITIVE to its listener; the
	                    	// dialog is not dismissed here, so the listener has to close it.
	                    	selectPic.onClick(dialog,
		                                Dialog.BUTTON_POSITIVE);
	                    }
	                });
	            } 
	            //取相机
	            if (takePic != null)
	            {
	            	((Button) layout.findViewById(R.id.takePic)).setOnClickListener(new View.OnClickListener() 
		                {
		                    @Override
		                    public void onClick(View v) 
		                    {
		                    	// The takePic button reports BUTTON_NEGATIVE, so one shared
		                    	// listener can tell the two buttons apart by its which argument.
		                    	takePic.onClick(dialog,
		                                Dialog.BUTTON_NEGATIVE);
		                    }
		                });
	            }
	            // Sets the same inflated view as the whole content; the handlers wired above stay
	            // on its buttons.
	            dialog.setContentView(layout);
	            dialog.setCancelable(true);
	            dialog.setCanceledOnTouchOutside(true);
	            return dialog;
	        }
	    }
}
