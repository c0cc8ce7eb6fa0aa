package hot.com.hotskin.database;

import java.io.Serializable;

/**
 * Passed from the face screen to the analysis screen (extra "skinscore"); bViewType false means a
 * fresh capture.
 */
public class SkinScore implements Serializable {
	private boolean bViewType = false;

	public void setbViewType(boolean bViewType) {
		this.bViewType = bViewType;
	}
}
