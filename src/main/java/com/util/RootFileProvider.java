package com.util;

import android.support.v4.content.FileProvider;

/**
 * 权限为 包名.root_file_provider 的 FileProvider(Utils.getMediaUriFromPath 使用)；
 * 同一个类在清单中只能登记一次，所以另立一个类
 */
public class RootFileProvider extends FileProvider {
}
