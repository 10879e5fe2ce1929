package com.lenovo.smartedu.account.model;

parcelable User;
