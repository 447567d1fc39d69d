/*
 * Shows a file's embedded cover picture in a resizable, primary-modal 600x600 dialog with a single
 * Close button. createDialogArea asks MusicTagHelper for the cover using the entity's file path,
 * and hands any image it returns to ImageUtil for display on one label. Clicking that label and
 * pressing Close both end in okPressed, which disposes whatever image the label holds before the
 * dialog closes.
 */
package com.brametix.music.dialog;

import com.brametix.entity.MusicFileEntity;
import com.brametix.model.helper.MusicTagHelper;
import com.brametix.util.ImageUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MusicCoverViewDialog   extends Dialog {

	
	/**
	 * okPressed reads the image back from this label to dispose it, so the label must exist before
	 * the dialog can close.
	 */
	Label imgLabel;

	
	MusicFileEntity entity;
	
	public MusicCoverViewDialog(Shell parentShell,MusicFileEntity entity) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
		this.entity = entity;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Cover View");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 600);
	}


	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);

		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		
		imgLabel = new Label(container,SWT.NONE);
		imgLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				if(event.getSource() instanceof Label) {
					okPressed();
				}
			}
		});
		
		// A null entity or a cover size of zero leaves the label empty, and okPressed then finds
		// no image to dispose.
		if(this.entity!=null) {
			if(this.entity.getCoverSize()>0) {
				try {
					Image image = MusicTagHelper.getCoverImage(this.entity.getFilePath() );
					if(image!=null) {
						imgLabel.setSize(image.getImageData().width, image.getImageData().height);
						
						GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(imgLabel);
						ImageUtil.loadingImage(imgLabel, image);
					}
					
					
				} catch (Exception e) {
					// A failure while reading the cover is only printed, and the dialog still
					// opens with an empty label.
					e.printStackTrace();
				}
			}
		}

		return container;
	}
	
	@Override
	protected void okPressed() {
		
		if (!imgLabel.isDisposed() && imgLabel.getImage()!=null && !imgLabel.getImage().isDisposed()) {
			imgLabel.getImage().dispose();
		}
		
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Close", true); //$NON-NLS-1$

	}
	
	
}
