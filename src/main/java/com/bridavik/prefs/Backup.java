/*
 * Holds one row of the backup list: a display name, a second line of text, the archive's file path
 * and a checked flag, all filled in through the setters by the list screen.
 */
package com.bridavik.prefs;

// 백업 리스트뷰의 아이템에 해당하는 생성자 클래스
public class Backup {
    private String backup_name, backup_account, backup_path;
    /**
     * Starts false with the no-argument constructor; the four-argument constructor sets it
     * explicitly.
     */
    private boolean checked = false;

    public Backup() {
    }

    public Backup(String backup_name, String backup_account, String backup_path, boolean checked) {
        this.backup_name = backup_name;
        this.backup_account = backup_account;
        this.backup_path = backup_path;
        this.checked = checked;
    }

    public String getBackupName() {
        return backup_name;
    }

    public void setBackupName(String backup_name) {
        this.backup_name = backup_name;
    }

    public String getBackupAccount() {
        return backup_account;
    }

    public void setBackupAccount(String backup_account) {
        this.backup_account = backup_account;
    }

    public String getBackupPath() {
        return backup_path;
    }

    public void setBackupPath(String backup_path) {
        this.backup_path = backup_path;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        this.checked = !this.checked;
    }

    /**
     * Returns the name as stored, so it is null until a name has been set.
     */
    @Override
    public String toString() {
        return this.backup_name;
    }
}
