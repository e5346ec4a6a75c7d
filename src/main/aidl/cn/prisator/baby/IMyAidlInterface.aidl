package cn.prisator.baby;

interface IMyAidlInterface {
    String getServiceName();
}
