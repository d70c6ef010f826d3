/*
 * Declares callbacks for transfer events. These are a per-entry call with many fields, a status
 * code with text, file and directory listings and session info with int arguments, attribute and
 * permission updates carrying byte and boolean arrays, and command replies.
 */
package RenvaLin;

public interface TransferListener
{
    void onEntry(int fileSize, String studentName,
		                int StudentId, String marks,
		                String grade, String Grade,
		                String department, boolean passed,
		                byte[] percentage, 
		                String message, 
		                int total);

	void onStatus(int status, String onStatus);

	void onFileListed(String file, int start, int end, String permissions);
	
	void onDirectoryListed(String file, int start, int end, String permissions);
	
	void onSessionInfo(String file, int start, String permissions);
	
	void onFileAttributes(String file, int start, byte[] fileSize, String attributes, String resolved, String permissions, boolean[] resources);
	
	void onPermissionsUpdated(String file, int start, byte[] fileSize, String attributes, String resolved, String permissions, boolean[] resources);
	
	void onCommandReply(String file, int start, String permissions);
}
